/*
 * Keeps, for each widget type code, an ordered list of app widget ids in the private
 * SharedPreferences file StockClock_WidgetIDs, and offers read, add, remove, retype and clear
 * operations on it. Each type's list is a count key (StockClock_WidgetID_Length plus the type) and
 * 1-based slot keys (StockClock_WidgetIDs plus the type plus the slot), so type 401 slot 2 is
 * StockClock_WidgetIDs4012. Every method opens the file afresh and there is no in-memory state.
 * Adding writes at count + 1, and removing shifts the remaining ids down so slots 1 to count stay
 * filled in order. The methods that span all types cover eleven fixed codes: 401, 202, 204, 201,
 * 404, 402 and 301 to 305.
 */
package com.sec.android.widgetapp.stockclock;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.android.widgetapp.stockclock.common.SLog;

/**
 * Static helpers with no fields; each call needs a Context only to open the preferences file.
 */
public class WidgetIdManager {
    /**
     * Returns the ids of one type in slot order, slot 1 at index 0. With no count key the length
     * defaults to 0 and an empty array comes back, and a missing slot reads as 0.
     */
    public static int[] getPrefIDs(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);
        int length = prefs.getInt("StockClock_WidgetID_Length" + type, 0);
        SLog.e("", "StockClock_WidgetID_Length" + type);
        SLog.e("StockClock", "getPrefIDs() : length = " + length);
        int[] WidgetId = new int[length];
        for (int i = 0; i < length; i++) {
            // Slots are 1-based, hence i + 1; for type 202 the first key read is
            // StockClock_WidgetIDs2021.
            WidgetId[i] = prefs.getInt("StockClock_WidgetIDs" + type + (i + 1), 0);
            SLog.e("StockClock", "getPrefIDs() : Ids" + (i + 1) + " = " + WidgetId[i]);
        }
        return WidgetId;
    }

    /**
     * Appends Id to the list of type unless it is already there, so this path never stores an id
     * twice within one type; a duplicate returns before anything is written.
     */
    public static void addWidgetIds(Context context, int type, int Id) {
        SLog.e("StockClock", "addWidgetIds() : " + Id);
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // length is the count after the append and also the slot the new id takes. For example,
        // with two ids stored for type 401, length is 3 and Id goes to StockClock_WidgetIDs4013.
        int length = prefs.getInt("StockClock_WidgetID_Length" + type, 0) + 1;
        // Checks the existing slots from the last down to slot 1. On a match the editor opened
        // above is dropped uncommitted, so the file is unchanged.
        for (int i = 0; i < length - 1; i++) {
            SLog.e("", "StockClock_WidgetIDs" + type + (length - 1 - i));
            if (Id == prefs.getInt("StockClock_WidgetIDs" + type + (length - 1 - i), 0))
                return;
        }
        SLog.e("StockClock", "addWidgetIds() : ID_Length = " + length);
        SLog.e("StockClock", "addWidgetIds() : Ids" + length + " = " + Id);
        // The count and the new slot are written through one editor, and commit writes them
        // together.
        ed.putInt("StockClock_WidgetID_Length" + type, length);
        ed.putInt("StockClock_WidgetIDs" + type + length, Id);
        ed.commit();
    }

    /**
     * Deletes Id from the list of one type and moves later ids down one slot so the list has no
     * gaps. It does nothing when the type has no count key or Id is not in its list.
     */
    public static void removeWidgetIds(Context context, int type, int Id) {
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // A type with no count key has no list to compact.
        if (!prefs.contains("StockClock_WidgetID_Length" + type)) {
            return;
        }

        int length = prefs.getInt("StockClock_WidgetID_Length" + type, 0);
        int[] mWidgetId = new int[length];
        // Sized to hold every entry so an id that is not stored does not overflow it
        int[] tmpWidgetId = new int[length];
        // tmp counts the kept ids and is the next free index of tmpWidgetId.
        int tmp = 0;
        int widgetPosition = -1;

        // One pass copies every id other than Id into tmpWidgetId in order and records where Id
        // sat. addWidgetIds keeps ids unique per type, so normally a single slot matches.
        for (int i = 0; i < length; i++) {
            mWidgetId[i] = prefs.getInt("StockClock_WidgetIDs" + type + (i + 1), 0);
            if (mWidgetId[i] == Id) {
                widgetPosition = i;
            } else {
                tmpWidgetId[tmp] = mWidgetId[i];
                tmp++;
            }
        }
        if (widgetPosition == -1) {
            return;
        }
        // Worked example: slots 10, 11, 12 with Id 11 leave tmpWidgetId as 10, 12. The count
        // becomes 2, slots 1 and 2 are rewritten as 10 and 12, and the unused slot 3 is removed.
        // The count key is kept even when it drops to 0.
        ed.putInt("StockClock_WidgetID_Length" + type, length - 1);
        for (int i = 0; i < length - 1; i++) {
            ed.putInt("StockClock_WidgetIDs" + type + (i + 1), tmpWidgetId[i]);
        }
        ed.remove("StockClock_WidgetIDs" + type + length);
        ed.commit();
    }

    /**
     * Removes Id without the caller naming its type. It first finds which of the eleven type lists
     * holds Id, then compacts that list the same way as the type-specific overload.
     */
    public static void removeWidgetIds(Context context, int Id) {
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // type stays 0 when no list holds Id, which ends the method below. The checks run in the
        // order 401, 202, 204, 201, 404, 402, 301 to 305, and each match overwrites type. So if Id
        // sits in several lists, the last one checked wins, the reverse of getWidgetType's
        // first-match order.
        int type = 0;
        if (prefs.contains("StockClock_WidgetID_Length401")) {
            int length = prefs.getInt("StockClock_WidgetID_Length401", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs401" + (i + 1), 0) == Id)
                    type = 401;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length202")) {
            int length = prefs.getInt("StockClock_WidgetID_Length202", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs202" + (i + 1), 0) == Id)
                    type = 202;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length204")) {
            int length = prefs.getInt("StockClock_WidgetID_Length204", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs204" + (i + 1), 0) == Id)
                    type = 204;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length201")) {
            int length = prefs.getInt("StockClock_WidgetID_Length201", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs201" + (i + 1), 0) == Id)
                    type = 201;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length404")) {
            int length = prefs.getInt("StockClock_WidgetID_Length404", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs404" + (i + 1), 0) == Id)
                    type = 404;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length402")) {
            int length = prefs.getInt("StockClock_WidgetID_Length402", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs402" + (i + 1), 0) == Id)
                    type = 402;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length301")) {
            int length = prefs.getInt("StockClock_WidgetID_Length301", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs301" + (i + 1), 0) == Id)
                    type = 301;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length302")) {
            int length = prefs.getInt("StockClock_WidgetID_Length302", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs302" + (i + 1), 0) == Id)
                    type = 302;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length303")) {
            int length = prefs.getInt("StockClock_WidgetID_Length303", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs303" + (i + 1), 0) == Id)
                    type = 303;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length304")) {
            int length = prefs.getInt("StockClock_WidgetID_Length304", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs304" + (i + 1), 0) == Id)
                    type = 304;
            }
        }
        if (prefs.contains("StockClock_WidgetID_Length305")) {
            int length = prefs.getInt("StockClock_WidgetID_Length305", 0);
            for (int i = 0; i < length; i++) {
                if (prefs.getInt("StockClock_WidgetIDs305" + (i + 1), 0) == Id)
                    type = 305;
            }
        }
        // Only one list changes per call; if Id also sits in another type's list, it stays there.
        if (type == 0)
            return;
        int length = prefs.getInt("StockClock_WidgetID_Length" + type, 0);
        int[] mWidgetId = new int[length];
        // Unlike the other overload, length - 1 entries suffice here. The scan above proved Id is
        // in this list, so length is at least 1 and at least one entry is skipped.
        int[] tmpWidgetId = new int[length - 1];
        int tmp = 0;
        int widgetPosition = -1;

        for (int i = 0; i < length; i++) {
            mWidgetId[i] = prefs.getInt("StockClock_WidgetIDs" + type + (i + 1), 0);
            if (mWidgetId[i] == Id) {
                widgetPosition = i;
            } else {
                tmpWidgetId[tmp] = mWidgetId[i];
                tmp++;
            }
        }
        if (widgetPosition == -1) {
            return;
        }
        // Same compaction as the type-specific overload: shrink the count, rewrite slots 1 to
        // length - 1 from the kept ids, then drop the last slot.
        ed.putInt("StockClock_WidgetID_Length" + type, length - 1);
        for (int i = 0; i < length - 1; i++) {
            ed.putInt("StockClock_WidgetIDs" + type + (i + 1), tmpWidgetId[i]);
        }
        ed.remove("StockClock_WidgetIDs" + type + length);
        ed.commit();
    }

    /**
     * True once the count key of type exists, whatever its value. Removal writes the count down to
     * 0 rather than deleting the key, so a type stays active after its last id is removed, until
     * removeAllWidgetIds runs.
     */
    public static boolean isActive(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);
        return prefs.contains("StockClock_WidgetID_Length" + type);
    }

    /**
     * Clears every slot and the count key of each of the eleven types through one editor and one
     * commit. Afterwards getPrefIDs returns empty arrays and isActive is false for those types.
     */
    public static void removeAllWidgetIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // Each type's count is read before its keys are queued for removal. These reads see the
        // file as it was, because nothing is committed until the end.
        if (prefs.contains("StockClock_WidgetID_Length401")) {
            int length = prefs.getInt("StockClock_WidgetID_Length401", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs401" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length401");
        }
        if (prefs.contains("StockClock_WidgetID_Length202")) {
            int length = prefs.getInt("StockClock_WidgetID_Length202", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs202" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length202");
        }
        if (prefs.contains("StockClock_WidgetID_Length204")) {
            int length = prefs.getInt("StockClock_WidgetID_Length204", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs204" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length204");
        }
        if (prefs.contains("StockClock_WidgetID_Length201")) {
            int length = prefs.getInt("StockClock_WidgetID_Length201", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs201" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length201");
        }
        if (prefs.contains("StockClock_WidgetID_Length404")) {
            int length = prefs.getInt("StockClock_WidgetID_Length404", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs404" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length404");
        }
        if (prefs.contains("StockClock_WidgetID_Length402")) {
            int length = prefs.getInt("StockClock_WidgetID_Length402", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs402" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length402");
        }
        if (prefs.contains("StockClock_WidgetID_Length301")) {
            int length = prefs.getInt("StockClock_WidgetID_Length301", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs301" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length301");
        }
        if (prefs.contains("StockClock_WidgetID_Length302")) {
            int length = prefs.getInt("StockClock_WidgetID_Length302", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs302" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length302");
        }
        if (prefs.contains("StockClock_WidgetID_Length303")) {
            int length = prefs.getInt("StockClock_WidgetID_Length303", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs303" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length303");
        }
        if (prefs.contains("StockClock_WidgetID_Length304")) {
            int length = prefs.getInt("StockClock_WidgetID_Length304", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs304" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length304");
        }
        if (prefs.contains("StockClock_WidgetID_Length305")) {
            int length = prefs.getInt("StockClock_WidgetID_Length305", 0);
            for (int i = 0; i < length; i++) {
                ed.remove("StockClock_WidgetIDs305" + (i + 1));
            }
            ed.remove("StockClock_WidgetID_Length305");
        }
        ed.commit();
    }

    /**
     * Returns the type code whose list holds appWidgetId, or -1 when none does. All eleven counts
     * are read first, with missing ones as 0, so a type without a count key is skipped by its
     * loop.
     */
    public static int getWidgetType(Context context, int appWidgetId) {
        int length_4x1, length_2x2, length_2x4, length_2x1, length_4x4, length_4x2;
        int length_3x1, length_3x2, length_3x3, length_3x4, length_3x5;
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);

        length_4x1 = prefs.getInt("StockClock_WidgetID_Length401", 0);
        length_2x2 = prefs.getInt("StockClock_WidgetID_Length202", 0);
        length_2x4 = prefs.getInt("StockClock_WidgetID_Length204", 0);
        length_2x1 = prefs.getInt("StockClock_WidgetID_Length201", 0);
        length_4x4 = prefs.getInt("StockClock_WidgetID_Length404", 0);
        length_4x2 = prefs.getInt("StockClock_WidgetID_Length402", 0);

        length_3x1 = prefs.getInt("StockClock_WidgetID_Length301", 0);
        length_3x2 = prefs.getInt("StockClock_WidgetID_Length302", 0);
        length_3x3 = prefs.getInt("StockClock_WidgetID_Length303", 0);
        length_3x4 = prefs.getInt("StockClock_WidgetID_Length304", 0);
        length_3x5 = prefs.getInt("StockClock_WidgetID_Length305", 0);

        // Types are searched in a fixed order and the first list containing the id wins. Missing
        // slots read as -1 here, where the other methods use 0.
        for (int i = 0; i < length_4x1; i++) {
            if (prefs.getInt("StockClock_WidgetIDs401" + (i + 1), -1) == appWidgetId)
                return 401;
        }
        for (int i = 0; i < length_2x2; i++) {
            if (prefs.getInt("StockClock_WidgetIDs202" + (i + 1), -1) == appWidgetId)
                return 202;
        }
        for (int i = 0; i < length_2x4; i++) {
            if (prefs.getInt("StockClock_WidgetIDs204" + (i + 1), -1) == appWidgetId)
                return 204;
        }
        for (int i = 0; i < length_2x1; i++) {
            if (prefs.getInt("StockClock_WidgetIDs201" + (i + 1), -1) == appWidgetId)
                return 201;
        }
        for (int i = 0; i < length_4x4; i++) {
            if (prefs.getInt("StockClock_WidgetIDs404" + (i + 1), -1) == appWidgetId)
                return 404;
        }
        for (int i = 0; i < length_4x2; i++) {
            if (prefs.getInt("StockClock_WidgetIDs402" + (i + 1), -1) == appWidgetId)
                return 402;
        }
        for (int i = 0; i < length_3x1; i++) {
            if (prefs.getInt("StockClock_WidgetIDs301" + (i + 1), -1) == appWidgetId)
                return 301;
        }
        for (int i = 0; i < length_3x2; i++) {
            if (prefs.getInt("StockClock_WidgetIDs302" + (i + 1), -1) == appWidgetId)
                return 302;
        }
        for (int i = 0; i < length_3x3; i++) {
            if (prefs.getInt("StockClock_WidgetIDs303" + (i + 1), -1) == appWidgetId)
                return 303;
        }
        for (int i = 0; i < length_3x4; i++) {
            if (prefs.getInt("StockClock_WidgetIDs304" + (i + 1), -1) == appWidgetId)
                return 304;
        }
        for (int i = 0; i < length_3x5; i++) {
            if (prefs.getInt("StockClock_WidgetIDs305" + (i + 1), -1) == appWidgetId)
                return 305;
        }
        // Reached when the id was never added or has been removed by either removeWidgetIds
        // overload.
        return -1;
    }

    /**
     * Moves appWidgetId to the end of the list of newtype. It takes the id from whichever of the
     * eleven lists first holds it, searched in getWidgetType's order. If no list holds it, nothing
     * is written.
     */
    public static void setWidgetType(Context context, int appWidgetId, int newtype) {
        int length_4x1, length_2x2, length_2x4, length_2x1, length_4x4, length_4x2;
        int length_3x1, length_3x2, length_3x3, length_3x4, length_3x5;
        SharedPreferences prefs = context.getSharedPreferences("StockClock_WidgetIDs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // All counts are snapshotted before any change. The append position for newtype and the
        // reduced count written for the old type both come from this snapshot, not from what
        // removeWidgetIds commits.
        length_4x1 = prefs.getInt("StockClock_WidgetID_Length401", 0);
        length_2x2 = prefs.getInt("StockClock_WidgetID_Length202", 0);
        length_2x4 = prefs.getInt("StockClock_WidgetID_Length204", 0);
        length_2x1 = prefs.getInt("StockClock_WidgetID_Length201", 0);
        length_4x4 = prefs.getInt("StockClock_WidgetID_Length404", 0);
        length_4x2 = prefs.getInt("StockClock_WidgetID_Length402", 0);

        length_3x1 = prefs.getInt("StockClock_WidgetID_Length301", 0);
        length_3x2 = prefs.getInt("StockClock_WidgetID_Length302", 0);
        length_3x3 = prefs.getInt("StockClock_WidgetID_Length303", 0);
        length_3x4 = prefs.getInt("StockClock_WidgetID_Length304", 0);
        length_3x5 = prefs.getInt("StockClock_WidgetID_Length305", 0);

        // length is the current count of newtype; a code outside the eleven cases leaves it at -1.
        int length = -1;
        switch (newtype) {
            case 401:
                length = length_4x1;
                break;
            case 202:
                length = length_2x2;
                break;
            case 204:
                length = length_2x4;
                break;
            case 201:
                length = length_2x1;
                break;
            case 404:
                length = length_4x4;
                break;
            case 402:
                length = length_4x2;
                break;
            case 301:
                length = length_3x1;
                break;
            case 302:
                length = length_3x2;
                break;
            case 303:
                length = length_3x3;
                break;
            case 304:
                length = length_3x4;
                break;
            case 305:
                length = length_3x5;
                break;
        }

        for (int i = 0; i < length_4x1; i++) {
            if (prefs.getInt("StockClock_WidgetIDs401" + (i + 1), -1) != appWidgetId)
                continue;
            // removeWidgetIds compacts the old list and commits through its own editor. This
            // method's editor then appends the id at slot length + 1 of newtype, raises that
            // count, and writes the old count as length_4x1 - 1, the value removeWidgetIds has
            // already stored. For example, moving to type 202 when it holds two ids writes
            // StockClock_WidgetIDs2023 and a count of 3.
            removeWidgetIds(context, 401, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length401", length_4x1 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_2x2; i++) {
            // The concatenation runs left to right, so this key equals StockClock_WidgetIDs202
            // plus the slot. The parentheses around i + 1 matter: without them, i = 0 would give
            // StockClock_WidgetIDs20201.
            if (prefs.getInt("StockClock_WidgetIDs" + 202 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 202, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length202", length_2x2 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_2x4; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 204 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 204, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length204", length_2x4 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_2x1; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 201 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 201, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length201", length_2x1 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_4x4; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 404 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 404, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length404", length_4x4 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_4x2; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 402 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 402, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length402", length_4x2 - 1);
            edit.commit();
            return;
        }
        // The 301 to 305 branches make the same move as the earlier ones, each reducing its own
        // count from the snapshot.
        for (int i = 0; i < length_3x1; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 301 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 301, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length301", length_3x1 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_3x2; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 302 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 302, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length302", length_3x2 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_3x3; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 303 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 303, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length303", length_3x3 - 1);
            edit.commit();
            return;
        }
        for (int i = 0; i < length_3x4; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 304 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 304, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length304", length_3x4 - 1);
            edit.commit();
            return;
        }
        // If this last loop also finds no match, the method ends with its editor uncommitted and
        // the file unchanged.
        for (int i = 0; i < length_3x5; i++) {
            if (prefs.getInt("StockClock_WidgetIDs" + 305 + (i + 1), -1) != appWidgetId)
                continue;
            removeWidgetIds(context, 305, appWidgetId);
            edit.putInt("StockClock_WidgetIDs" + newtype + (length + 1), appWidgetId);
            edit.putInt("StockClock_WidgetID_Length" + newtype, length + 1);
            edit.putInt("StockClock_WidgetID_Length305", length_3x5 - 1);
            edit.commit();
            return;
        }
    }
}
