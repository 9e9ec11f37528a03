package com.ralmedex.encuentradiferencias.utility;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads the levels asset: each nivel element (numero, imagen1, imagen2) becomes a DifferencesInfo,
 * and each diferencia inside it (x, y, radio) a DifferencePoint numbered from 1 in file order.
 */
public class DifferencesXMLHandler extends DefaultHandler {
	private final ArrayList<DifferencesInfo> diffList = new ArrayList<DifferencesInfo>();
	private DifferencesInfo info;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Compares the qualified name as written, so a prefixed element name would not match.
		if (qName.equals("nivel")) {
			// parseInt throws on a missing or non-numeric numero, which ends the parse.
			info = new DifferencesInfo(Integer.parseInt(attributes.getValue("numero")),
					attributes.getValue("imagen1"), attributes.getValue("imagen2"));
			diffList.add(info);
		} else if (qName.equals("diferencia")) {
			// The id comes from the count before adding: a level's first diferencia gets 1, its
			// third gets 3.
			info.addPoint(new DifferencePoint(info.getPointsCount() + 1,
					Integer.parseInt(attributes.getValue("x")), Integer.parseInt(attributes.getValue("y")),
					Integer.parseInt(attributes.getValue("radio"))));
		}
	}

	public ArrayList<DifferencesInfo> getDiffList() {
		return diffList;
	}
}
