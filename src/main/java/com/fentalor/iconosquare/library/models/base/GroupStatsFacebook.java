package com.fentalor.iconosquare.library.models.base;

/**
 * A group of stats cards on a page of the page network. Same columns and config as GroupStats,
 * stored in its own table.
 */
public class GroupStatsFacebook extends GroupStats {
}
