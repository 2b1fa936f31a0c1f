/*
 * Wraps one HTTP action path, passed with GlobalConfig.REQUEST_ADDRESS to the superclass
 * constructor, and exposes one method per fund operation. Each public method sends its caller's
 * parameters with a fixed method code to fundsPost, which hands them to atradePost and returns its
 * result map unchanged.
 */
package com.quarilia.gxtw.adapter;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.data.DataJSONHttpAdapterAPI;

import java.util.Map;

public class FundsAdapter extends DataJSONHttpAdapterAPI {
	
	private static final String FUNDSADAPTER = "/fundsAdapter.action?";
	
	public FundsAdapter(){
		super(GlobalConfig.REQUEST_ADDRESS, FUNDSADAPTER);
	}
	
	/**
	 * The two false flags are the same for every call, so all operations share one request mode
	 * and differ only in their method code.
	 */
	private Map<String, Object> fundsPost(Map<String, String> data, String method){
		return atradePost(data, method, false, false);
	}
	
	public Map<String, Object> fundsLogin(Map<String, String> data){
		return fundsPost(data, "MTZJ9001");
	}
	
	public Map<String, Object> fundsIn(Map<String, String> data){
		return fundsPost(data, "MTZJ9004");
	}
	
	public Map<String, Object> fundsOut(Map<String, String> data){
		return fundsPost(data, "MTZJ9005");
	}
	
	public Map<String, Object> getCrash(Map<String, String> data){
		return fundsPost(data, "MTZJ90013");
	}
	
	public Map<String, Object> getCrashDetails(Map<String, String> data){
		return fundsPost(data, "MTZJ90014");
	}
	
	public Map<String, Object> fundsInOutDetails(Map<String, String> data){
		return fundsPost(data, "MTZJ9002");
	}
	
	public Map<String, Object> fundsUsable(Map<String, String> data){
		return fundsPost(data, "MTZJ90011");
	}

	public Map<String, Object> fundsBankLeft(Map<String, String> data){
		return fundsPost(data, "MTZJ9006");
	}

	public Map<String, Object> fundsBankCatchLeft(Map<String, String> data){
		return fundsPost(data, "MTZJ90015");
	}
}
