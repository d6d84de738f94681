/*
 * Holds a list of string arrays in a static field, so the getter and setter of every instance read
 * and write one shared list.
 */
package info.obrobex.model;

import java.util.ArrayList;

public class Planmodel {
	public static ArrayList<String[]> category_list;


	public ArrayList<String[]> getCategory_list() {
		return category_list;
	}

	public void setCategory_list(ArrayList<String[]> category_list) {
		Planmodel.category_list = category_list;
	}
}
