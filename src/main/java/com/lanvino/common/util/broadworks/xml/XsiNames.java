package com.lanvino.common.util.broadworks.xml;

import android.util.Xml;

/**
 * Names shared by the Xsi parser and the Xsi REST client.
 */
public final class XsiNames {

	/** Encoding of every Xsi document, as Xml.parse takes it. */
	public static final Xml.Encoding XML_ENCODING = Xml.Encoding.UTF_8;

	private XsiNames() {
	}
}
