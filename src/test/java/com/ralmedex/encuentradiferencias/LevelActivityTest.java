/*
 * Checks the level grid: how Home's single-player entry opens it, how each level's open or locked
 * state follows rows of LockInfoDB, what the reset button restores, and what tapping a level
 * stores in Prefs before the play screen opens. openGrid goes through Home, so the grid gets the
 * same intent the app gives it. openLevels reads each cell twice, from the adapter's item and from
 * its drawn label and colour.
 */
package com.ralmedex.encuentradiferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.ralmedex.encuentradiferencias.db.LockInfoDB;
import com.ralmedex.encuentradiferencias.utility.DifferencesInfo;
import com.ralmedex.encuentradiferencias.utility.Prefs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and the database start empty
     * in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private LevelActivity openGrid() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.laySingle).performClick();
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), grid.getComponent().getClassName());
        return Robolectric.buildActivity(LevelActivity.class, grid).setup().get();
    }

    private static boolean[] openLevels(LevelActivity grid) {
        GridView levels = grid.findViewById(R.id.gridViewLevel);
        boolean[] open = new boolean[levels.getAdapter().getCount()];
        for (int i = 0; i < open.length; i++) {
            open[i] = ((DifferencesInfo) levels.getAdapter().getItem(i)).isUnlocked();
            TextView cell = levels.getAdapter().getView(i, null, levels).findViewById(R.id.txtLevel);
            assertEquals(String.valueOf(i + 1), cell.getText().toString());
            // Labels are 1-based while positions are 0-based. Open and locked levels draw in two
            // different colours, so any mismatch between the adapter's state and the drawn cell
            // fails here.
            assertEquals(open[i] ? 0xFF99191A : 0xFFD2D1D1, cell.getCurrentTextColor());
        }
        return open;
    }

    private void setLocked(int level, int locked) {
        LockInfoDB lockInfoDB = new LockInfoDB(app);
        lockInfoDB.open();
        // The row index passed is one below the level number, and a locked value of 0 marks the
        // row open.
        lockInfoDB.updateLockInfo(level - 1, level, locked);
        lockInfoDB.close();
    }

    @Test
    public void singleEntryOpensTheGridOnStageOneWithOnlyTheFirstLevelOpen() {
        // Stage 3 is stored first, so reading 1 afterwards shows that opening the grid resets the
        // stage.
        Prefs.setStagePref(app, 3);
        LevelActivity grid = openGrid();
        assertEquals(1, Prefs.getStagePref(app));
        assertTrue(Arrays.equals(new boolean[] {true, false, false, false}, openLevels(grid)));
    }

    @Test
    public void anOpenLockRowOpensTheNextLevelAndResetRelocksAll() {
        // A grid is opened first so that the lock data exists for setLocked to update.
        openGrid();
        setLocked(1, 0);
        setLocked(2, 0);
        LevelActivity grid = openGrid();
        // Level 1 is always open, and opening the rows for levels 1 and 2 opens two more, levels 2
        // and 3.
        assertTrue(Arrays.equals(new boolean[] {true, true, true, false}, openLevels(grid)));

        Prefs.setStagePref(app, 3);
        // These values differ from the defaults, so the reset's effect is visible: the stage goes
        // back to 1 and the resume time to 60000.
        Prefs.setResumePref(app, 5000);
        grid.findViewById(R.id.btnReset).performClick();
        assertTrue(Arrays.equals(new boolean[] {true, false, false, false}, openLevels(grid)));
        assertEquals(1, Prefs.getStagePref(app));
        assertEquals(60000, Prefs.getResumePref(app));
        LockInfoDB lockInfoDB = new LockInfoDB(app);
        lockInfoDB.open();
        Cursor row = lockInfoDB.getLockInfoByLevel(1);
        // The row is read straight from the database, which shows the reset writes locked = 1 and
        // does not only redraw the grid.
        assertEquals(1, row.getInt(row.getColumnIndex("locked")));
        lockInfoDB.close();
    }

    @Test
    public void tappingALevelSavesItClearsItsProgressAndOpensThePlayScreen() {
        final LevelActivity grid = openGrid();
        Prefs.setResumePref(app, 5000);
        Prefs.setErrorsPref(app, 1);
        final GridView levels = grid.findViewById(R.id.gridViewLevel);
        // The item click ends in System.exit, so it runs inside Exits.expectExit, and the
        // assertions after it still run.
        Exits.expectExit(() -> levels.performItemClick(null, 0, 0));
        assertEquals(1, Prefs.getStagePref(app));
        assertEquals(60000, Prefs.getResumePref(app));
        // The tap stores level 1 as the stage and replaces the 5000 and 1 set above with a resume
        // time of 60000 and an error count of 5.
        assertEquals(5, Prefs.getErrorsPref(app));
        assertEquals(PlayActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }
}
