/*
 * Holds a group's id, name and full name, set one named value per call; unset strings stay null
 * rather than empty.
 */
package teltario.android.labtechobjects;

public class TeltaRioGroup {
	public int GroupId;
	public String GroupName;
	public String FullName;	
	
	public TeltaRioGroup(){		
	}
	
	public void ProcessNodeValue(String localName, String currentValue){
		try{
			if (localName.equals("GroupID")) 				this.GroupId = Integer.parseInt(currentValue);
			else if (localName.equals("Name"))				this.GroupName = currentValue;
			else if (localName.equals("FullName")) 			this.FullName = currentValue;
		}catch(Exception ex){ ex.printStackTrace(); }
	}
		
}
