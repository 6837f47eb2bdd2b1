package com.fentalor.iconosquare.igstats;

import com.fentalor.iconosquare.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/** An account that posted nothing: the cards show the code's no-data texts. */
public class StatsNoMediaTest extends StatsScreensBase {

    @Override
    protected void startServer() throws Exception {
        JsonObject data = new JsonParser().parse(new InputStreamReader(getClass().getResourceAsStream("/data/igstats.json"), "UTF-8")).getAsJsonObject();
        data.getAsJsonObject("stats").getAsJsonObject("101").remove("media");
        File f = File.createTempFile("igstats", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
        host.startServer(f);
    }

    @Test
    public void cardsWithoutDataShowTheNoDataTexts() {
        Set<String> t = cards(main, R.id.recycler_overview, main.getString(R.string.best_time_to_post_nodata));
        assertTrue(t.toString(), t.contains("0"));
    }
}
