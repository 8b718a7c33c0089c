/*
 * Holds two strings, a name and a gift, set by the constructor and read or changed through plain
 * getters and setters.
 */
package cn.taldabex.music.ui.old.music.Ibox;

public class GiftBean{
	private String Name;
	private String Gift;


	public GiftBean(String Name,String Gift){
		
		this.Name=Name;
		this.Gift=Gift;
	}
	

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getGift() {
		return Gift;
	}

	public void setGift(String gift) {
		this.Gift= gift;
	}
}
