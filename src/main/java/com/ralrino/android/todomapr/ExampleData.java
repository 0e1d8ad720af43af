/*
 * Fixed sample place names, a shorter list drawn from the same names, and a shared selectedIndex
 * that starts at -1.
 */
package com.ralrino.android.todomapr;

public class ExampleData {
	public final static String[] exampleNames = new String[] {"Example: Home Depot", "Example: Target", "Example: Wendys", "Example: McDonalds", "Example: Walgreens", "Example: Mall", "Example: Airport", "Example: Walmart", "Example: Kohls", "Example: Starbucks"};
	public final static String[] shortExampleNames = new String[] {"Example: McDonalds", "Example: Mall", "Example: Airport", "Example: Walmart"};
	
	public static int selectedIndex = -1;
}
