package com.peltadex.waxlab.impl.schema;

/** An utility class containing all the resources necessary to pack the add-in schemas inside a JAR file. */
public class Resources {

	/** Path of all the schemas. */
	private static final String PATH = "/com/peltadex/waxlab/impl/schema/";
	
	/* Schemas. */
	public static final String PELTADEX_WAXLAB_V1_XSD = PATH + "peltadex_waxlab_V1.xsd";
}
