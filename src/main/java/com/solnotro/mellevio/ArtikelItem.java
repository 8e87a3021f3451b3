/*
 * Plain holder for one article, with package-private fields that the adapter and the article list
 * screen read directly.
 */
package com.solnotro.mellevio;

public class ArtikelItem{
	
	String judul;
	String sumber;
	String datetime;
	String content;
	String link;
	String ID;
	boolean contentInCache;
	
	public ArtikelItem(String id,String jud,String sum,String date,String cont,String lin,boolean contentIC){
		judul=jud;
		sumber=sum;
		datetime=date;
		content=cont;
		link=lin;
		ID=id;
		contentInCache=contentIC;
	}
}
