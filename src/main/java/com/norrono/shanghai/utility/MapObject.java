/*
 * Serializable pair of a title string and bike statistics. The custom writeObject and readObject
 * log each call and move title first, then data. The read order must match the write order, or the
 * casts fail. A non-null data value is written with writeObject, so its class must itself be
 * serializable.
 */
package com.norrono.shanghai.utility;

import com.norrono.common.dataprovider.StatisticDataBike;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MapObject implements Serializable {
	private static final long serialVersionUID = 5281780088493474360L;
	
	public String title = "MapObject -> test string";
	public StatisticDataBike data = null;
	
	private void writeObject(ObjectOutputStream stream) throws IOException {
	    Helper.log("MapObject", "writeObject");
	    stream.writeObject(title);
	    stream.writeObject(data);
	}
	
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		Helper.log("MapObject", "readObject");
		title = (String)stream.readObject();
		data = (StatisticDataBike)stream.readObject();
	}
}
