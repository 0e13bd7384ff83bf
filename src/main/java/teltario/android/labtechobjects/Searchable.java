package teltario.android.labtechobjects;

//common interface for searchable objects
public interface Searchable {
		/**
		 * Implementations supply a type code, display name, detail text and id.
		 */
		public int getType();
		public String getName();
		public String getInfo();
		public int getId();
}
