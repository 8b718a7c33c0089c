package cn.taldabex.music.ui.old.model;

/**
 * 商品信息实体
 */
public class GoodsItem {
    /**
     * Filled by Gson from one entry of a goods_info array, so the fields carry the answer's names:
     * money is the price and picurl the picture. original_money is the price before discount.
     */
    private int id;
	private String name;
	private String picurl;
	private String money;
	private String original_money;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return picurl;
	}

	public String getPrice() {
		return money;
	}

	public String getOriginalPrice() {
		return original_money;
	}
}
