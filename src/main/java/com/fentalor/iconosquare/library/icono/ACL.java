package com.fentalor.iconosquare.library.icono;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Compte;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feature gate by plan. The server sends only the current account's plan, so each feature has a
 * lowest plan that allows it, and plans are ranked. A plan outside the ranking (such as "igfeed")
 * allows nothing.
 */
public class ACL {

    /**
     * Plans from lowest to highest.
     */
    private static final List<String> PLAN_ORDER = Arrays.asList(Plan.TYPE_TRIAL, Plan.TYPE_PLUS, "pro",
            Plan.TYPE_CORPORATE, Plan.TYPE_ENTERPRISE, Plan.TYPE_ELITE, Plan.TYPE_MASTER);

    /**
     * Lowest plan of each feature. The post limit (maxPosts, checked with the server) applies to
     * the Plus plan and below.
     */
    private static final Map<String, String> FEATURE_MIN_PLAN = new HashMap<>();
    static {
        FEATURE_MIN_PLAN.put("hashtags", Plan.TYPE_PLUS);
        FEATURE_MIN_PLAN.put("competitors", Plan.TYPE_PLUS);
        FEATURE_MIN_PLAN.put("analytics_reach", "pro");
        FEATURE_MIN_PLAN.put("analytics_profile_activity", "pro");
        FEATURE_MIN_PLAN.put("illimited_posts", "pro");
    }

    /**
     * Business-account insights, available only on business accounts.
     */
    private static final List<String> BUSINESS_FEATURES = Arrays.asList("analytics_reach", "analytics_profile_activity");

    /**
     * Whether the current account may use the feature. False with no current account and for
     * unknown features.
     */
    public static boolean isAllowed(Context ctx, String feature) {
        Compte compte = IconosquareApplication.from(ctx).getCompte();
        if (compte == null || !FEATURE_MIN_PLAN.containsKey(feature))
            return false;
        if (BUSINESS_FEATURES.contains(feature) && compte.getIsBusiness() != 1)
            return false;
        return isAllowedByOrder(FEATURE_MIN_PLAN.get(feature), compte.getPlan());
    }

    /**
     * Whether plan ranks at least as high as minimumPlan. False when either is not a known plan.
     */
    public static boolean isAllowedByOrder(String minimumPlan, String plan) {
        int min = rank(minimumPlan);
        int actual = rank(plan);
        return min >= 0 && actual >= min;
    }

    private static int rank(String plan) {
        return plan == null ? -1 : PLAN_ORDER.indexOf(plan.toLowerCase());
    }
}
