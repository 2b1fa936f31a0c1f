package com.quarilia.commons.tradepattern;

//交易模式
public class ATradePattern {
	/**判定是否为单一模式
	 * true为是:false为否
	 * 
	 * */
	public static Boolean isSinglePattern(){
		String singlePattern = "";
		if("true".equals(singlePattern)||"TRUE".equals(singlePattern)||"True".equals(singlePattern)){
			return  true;//单一模式
		}
		return  false;//多模式
	}
	
	/**获取所有支持的交易模式*/
	public static String[] getAllPattern(){
		String pattern="";
		String[] cat = pattern.split(",");
		if(cat.length==1){
			return cat;
		}
		return cat;
	}
	
	/**获取当前应用的交易模式*/
	public static String getPattern(){
		return "";
	}

	/**
	 * Declaration order fixes ordinal() and values() order, so add new patterns at the end.
	 */
	public enum EnumPattern {
		JQ,//集群
		TZP,//特钻普
		OTC,//OTC
		NFXG,//能风行股
		XS,//现税类
		OPTIONAL//自选
	};

}
