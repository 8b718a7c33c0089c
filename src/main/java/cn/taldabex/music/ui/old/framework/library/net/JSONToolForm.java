/*
 * Builds a multipart form POST request whose URL is the host joined directly to the action. The
 * add methods append text parts in call order, and getRequest builds the body and the request.
 */
package cn.taldabex.music.ui.old.framework.library.net;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.Request;

public class JSONToolForm {
	private String sAction;
	
	private String sHost;
	
	private MultipartBody.Builder oBuilder;
	public JSONToolForm(String sHost,String sAction)
	{
		this.sHost = sHost;
		this.sAction = sAction;
		oBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
	}
	public void addInt(String strName,int nValue)
	{
		oBuilder.addFormDataPart(strName, "" + nValue);
	}
	
	
	
	public void addString(String s1, String s2)
	{
		// Concatenating with "" turns a null value into the text "null".
		oBuilder.addFormDataPart(s1,"" + s2);
	}
	public void addDouble(String s1,double dValue)
	{
		oBuilder.addFormDataPart(s1,"" + dValue);
	}
	
	public void addFile(String s,File file){
		// Adds a text part holding the File's string form, its path.
		oBuilder.addFormDataPart(s,""+file);
	}
	
	public Request getRequest()
	{

		MultipartBody requestBody = oBuilder.build();
		Request request = new Request.Builder().url(sHost + sAction).post(requestBody).build();
		return request;
	}
	/**
	 * The parameters shadow the fields, so this overload ignores the host and action given to the
	 * constructor.
	 */
	public Request getRequest(String sHost,String sAction)
	{

		MultipartBody requestBody = oBuilder.build();
		Request request = new Request.Builder().url(sHost + sAction).post(requestBody).build();
		return request;
	}
	

}
