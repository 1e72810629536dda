/*
 * Declares one method, onDataLoaded, that takes a DataLoader; no implementer appears here.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

public interface DataLoaderCallback {

	public void onDataLoaded(DataLoader dataLoader);
	
}
