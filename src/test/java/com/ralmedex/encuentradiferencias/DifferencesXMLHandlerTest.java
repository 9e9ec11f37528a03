/*
 * Parses the bundled src/main/assets/diferencias.xml with the JDK SAX parser through
 * DifferencesXMLHandler, then checks the level list it builds: how many levels there are, each
 * level's two picture paths and its difference points, and how a level matches a touch against its
 * points. The picture paths are relative to the assets folder, as the file check on the second
 * picture shows.
 */
package com.ralmedex.encuentradiferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralmedex.encuentradiferencias.utility.DifferencePoint;
import com.ralmedex.encuentradiferencias.utility.DifferencesInfo;
import com.ralmedex.encuentradiferencias.utility.DifferencesXMLHandler;

import java.io.File;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class DifferencesXMLHandlerTest {

    /**
     * The path is relative to the working directory, so the tests must run from the module root.
     * Each call parses the file again, so every point starts out not found.
     */
    private static List<DifferencesInfo> levels() throws Exception {
        DifferencesXMLHandler handler = new DifferencesXMLHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new File("src/main/assets/diferencias.xml"), handler);
        return handler.getDiffList();
    }

    @Test
    public void theAssetGivesEachLevelItsPicturesAndPointsNumberedInFileOrder() throws Exception {
        List<DifferencesInfo> levels = levels();
        assertEquals(4, levels.size());
        DifferencesInfo second = levels.get(1);
        assertEquals(2, second.nLevel);
        assertEquals("niveles/2a.png", second.getImageLocation1());
        assertEquals("niveles/2b.png", second.getImageLocation2());
        assertEquals(3, second.getPointsCount());
        assertEquals(240, second.getPoint(2).getPosX());
        assertEquals(180, second.getPoint(2).getPosY());
        assertTrue(new File("src/main/assets/" + second.getImageLocation2()).isFile());
    }

    @Test
    public void aPointScoresWithinItsRadiusAndOnlyUntilFound() throws Exception {
        DifferencesInfo level = levels().get(0);
        // The probes lie on a circle of radius 30 around (80, 60). (80, 90) is 30 away, and (98,
        // 84) is too, since 18² + 24² = 900 = 30². (80, 91) is 31 away and gets null.
        assertNull(level.isPointInRadius(80, 91, true));
        DifferencePoint first = level.isPointInRadius(80, 90, false);
        assertEquals(1, first.getID());
        assertSame(first, level.isPointInRadius(98, 84, true));
        assertTrue(first.isDetected());
        // Once the point reads as detected, a probe at its own position returns null.
        assertNull(level.isPointInRadius(80, 60, true));
    }
}
