/*
 * Plain holder that pairs a user's name with a numeric id.
 */
package teltario.android.labtechobjects;

public class TeltaRioUser {
	public String Name;
	public int Id;
}
