package com.tortetro.mobilesdk.contact;

import android.text.TextUtils;

import com.tortetro.sdkcore.util.Logger2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通讯录用户详细信息 
 */
public final class ContactBean {
	
	private int id;
	private String name;
	private String num;
	private String key;
	private Long phoId;
	private String upKey;
	private String firstLetter;
	private String sortKey;
	private String pinyin;
	private String firstLetterSource;
	private boolean selected = false;
	
	public void print(){
		Logger2.d("ContactBean", String.format("id:%s,name:%s,num:%s,key:%s,phoId:%s,upKey%s,firstLetter:%s", id,name,num,key,phoId,upKey,firstLetter));
	}
	
	private int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	/**
	 * The name is stored untrimmed. sortKey is the first character of the trimmed name, or "NULL"
	 * when the name is null, empty or made only of spaces.
	 */
	public void setName(String name) {
		this.name = name;
		//取首字
		if(!TextUtils.isEmpty(name) && name.trim().length() > 0)
		{
			name = name.trim();
			sortKey = name.substring(0, 1);
		}
		else
		{
			sortKey = "NULL";
		}
	}
	public String getSortKey() {
		return sortKey;
	}
	private void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	private String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	private Long getPhoId() {
		return phoId;
	}
	public void setPhoId(Long phoId) {
		this.phoId = phoId;
	}
	private String getUpKey() {
		return upKey;
	}
	public void setUpKey(String upKey) {
		this.upKey = upKey;
	}
	
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private String getPinyin() {
		return pinyin;
	}
	private void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	private String getFirstLetterSource() {
		return firstLetterSource;
	}

	/**
	 * 取首字母，非字母时为#
	 */
	public void setFirstLetterSource(String keyword) {
		// The raw keyword is kept. firstLetter becomes its first character in upper case if that
		// is an ASCII letter, else "#": " bob" gives "B", "张三" gives "#", and so does a keyword
		// made only of spaces.
		this.firstLetterSource = keyword;
		if(TextUtils.isEmpty(keyword) || keyword.trim().length() == 0){
			keyword = "#";
		}else{
			keyword = keyword.trim();
			keyword = keyword.substring(0, 1);	//取首字
			
			Pattern pattern =Pattern.compile("^[A-Za-z]+$");
			Matcher match = pattern.matcher(keyword);
			
			if(match.matches())
				keyword = keyword.toUpperCase();
			else
				keyword = "#";
		}
		
		this.firstLetter = keyword;
	}
	
	public String getFirstLetter() {
		return firstLetter;
	}
	private void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	
	//清除首字母
	public void clearFirstLetter()
	{
		// Sets "" rather than "#", so a cleared letter can be told apart from a non-letter one.
		firstLetter ="";
	}
}
