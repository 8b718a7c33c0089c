package cn.taldabex.music.ui.old.model;

/**
 * 返回结果实体
 */
public class ResultData<T> {
	/**
	 * 错误代码
	 */
	public int errorcode;

	/**
	 * 错误描述
	 */
	public String errordescription;

	/**
	 * 返回的结果
	 */
	public T Data;
}
