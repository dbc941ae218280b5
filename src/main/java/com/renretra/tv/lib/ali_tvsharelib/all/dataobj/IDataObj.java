package com.renretra.tv.lib.ali_tvsharelib.all.dataobj;

/*
 * define a common interface for data object.
 */
public interface IDataObj {
	/**
	 * Implementations report whether the object's fields hold usable data.
	 */
	boolean	checkValid();
}
