/*
 * Describes one child question item of a paper and turns it into the file paths and the JSON
 * parameter string an HTML view needs. The newStruct flag picks between two layouts. The old one
 * reads the page from baseDirName/mSectionItemId/view under the unzip cache. The new one reads a
 * shared template named by ChildHtmlBean and fills it through getContentJsonStr. That method walks
 * the bean's ChildHtmlParam list, and each param renders its own code_value as a quoted string, a
 * material file path, or nested JSON from InfoObjBean or InfoArrayBean data, filtered by the
 * orderShowData list passed down every call.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.model.mock.InfoArrayBean;
import com.zaltator.secondary.model.mock.InfoObjBean;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChildPaperItemBean implements Serializable{
	private String type;
	private String filename;
	private String fileparams;

	private int playtime;
	private String playparams;
	private String playhint;
	private String synchro;

	public String mSectionItemId; //同一节下，mroot.json下面的json数组中的第几个
	public int mSectionIndex;   //同一节下，对应的第几个item
	public int mSectionItemIndex;  //同一科目下，对应着第几个Item
	public int mChildPaperIndex;   //同一科目下，所有类型都算在内，第几个小题(不包括点读机)
	// 当前录音的题目是否录音不足
	public boolean mRecordBad = false;
	private String category;

	private boolean isMainItem;

	/**
	 * Chooses the layout: true makes getHtmlFilePath use the shared template and lets
	 * getContentJsonStr build parameters from childHtmlBean; false leaves the JSON as "[]" and
	 * reads the page from this item's own view folder.
	 */
	private boolean newStruct = false;
	/**
	 * Must be set whenever newStruct is true, because getHtmlFilePath calls methods on it directly
	 * in that case.
	 */
	private ChildHtmlBean childHtmlBean;
	/**
	 * Folder name appended straight after the cache unzip directory in getBasePath, with no
	 * separator added between them.
	 */
	private String baseDirName;


	public int getmSectionIndex(){
		return mSectionIndex;
	}

	public void setmSectionIndex(int mSectionIndex){
		this.mSectionIndex = mSectionIndex;
	}

	public String getmType() {
		return type;
	}

	public void setmType(String mType) {
		this.type = mType;
	}

	public String getmFileName() {
		return filename;
	}

	public void setmFileName(String mFileName) {
		this.filename = mFileName;
	}

	public String getmFileParams() {
		return fileparams;
	}

	public void setmFileParams(String mFileParams) {
		this.fileparams = mFileParams;
	}

	public int getmPlayTime() {
		return playtime;
	}

	public void setmPlayTime(int mPlayTime) {
		this.playtime = mPlayTime;
	}

	public String getmPlayParams() {
		return playparams;
	}

	public void setmPlayParams(String mPlayParams) {
		this.playparams = mPlayParams;
	}

	public String getmPlayHint() {
		return playhint;
	}

	public void setmPlayHint(String mPlayHint) {
		this.playhint = mPlayHint;
	}

	public String getmSynChro() {
		return synchro;
	}

	public void setmSynChro(String mSynChro) {
		this.synchro = mSynChro;
	}

	public String getmSectionItemId() {
		return mSectionItemId;
	}

	public void setmSectionItemId(String mSectionItemId) {
		this.mSectionItemId = mSectionItemId;
	}

	public int getmSectionItemIndex() {
		return mSectionItemIndex;
	}

	public void setmSectionItemIndex(int mSectionItemIndex) {
		this.mSectionItemIndex = mSectionItemIndex;
	}

	public int getmChildPaperIndex() {
		return mChildPaperIndex;
	}

	public void setmChildPaperIndex(int mChildPaperIndex) {
		this.mChildPaperIndex = mChildPaperIndex;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isMainItem() {
		return isMainItem;
	}

	public void setMainItem(boolean mainItem) {
		isMainItem = mainItem;
	}

	public boolean isNewStruct() {
		return newStruct;
	}

	public void setNewStruct(boolean newStruct) {
		this.newStruct = newStruct;
	}

	public ChildHtmlBean getChildHtmlBean() {
		return childHtmlBean;
	}

	public void setChildHtmlBean(ChildHtmlBean childHtmlBean) {
		this.childHtmlBean = childHtmlBean;
	}

	public String getBaseDirName() {
		return baseDirName;
	}

	public void setBaseDirName(String baseDirName) {
		this.baseDirName = baseDirName;
	}

	/**
	 *
	 * @param mSectionIndex  同一节下，对应的第几个item
	 * @param mSectionItemIndex  同一科目下，对应着第几个Item
	 * @param mChildPaperIndex  同一科目下，所有类型都算在内，第几个小题(不包括点读机)
	 * @param mSectionItemId     同一节下，mroot.json下面的json数组中的第几个
	 */
	public void setChildPaperIndex(int mSectionIndex,int mSectionItemIndex,int mChildPaperIndex,String mSectionItemId){
		this.mSectionIndex = mSectionIndex;
		this.mSectionItemIndex = mSectionItemIndex;
		this.mChildPaperIndex = mChildPaperIndex;
		this.mSectionItemId = mSectionItemId;
	}

	/**
	 * Root of this item's unzipped resources; the audio path, the mp4 path and the old-layout HTML
	 * path are all built on it.
	 */
	public String getBasePath() {
		return FileConstantUtils.getCacheUnZipDir() + getBaseDirName();
	}

	/**
	 * Example for the new layout: htmlmodel "choice" gives commonDir/choice.html, while
	 * "choice.html" is kept as it is. The old layout gives basePath/mSectionItemId/view/filename
	 * instead.
	 */
	public String getHtmlFilePath() {
		String path = "";
		if (isNewStruct()) {
			ChildHtmlBean tempBean = getChildHtmlBean();
			path = FileConstantUtils.getCommonDir() + File.separator + tempBean.getHtmlmodel();
			if (!path.endsWith(".html")) {
				path = path + ".html";
			}
		} else {
			path = getBasePath() + File.separator + getmSectionItemId() + File.separator + "view" + File.separator + getmFileName();
		}
		return path;
	}

	/**
	 * Returns "[]" unless newStruct is set and the HTML bean has at least one param. Otherwise it
	 * returns one {"classname","code_value"} object per param, in list order, with code_value
	 * already quoted or raw JSON. orderShowData only filters nested xth and xt_xh entries, and a
	 * null or empty list keeps them all.
	 */
	public String getContentJsonStr(List<String> orderShowData) {
		String paramStr = "[]";
		if (isNewStruct()) {
			ChildHtmlBean tempBean = getChildHtmlBean();
			if (tempBean != null && tempBean.getJsparam().size() > 0) {
				//检测是否有需要高亮的字符串
				boolean isHasHighType = false;
				String highLightText = "";
				String highFlagPre = "<span class=\"color_repeat\">";
				String highFlagEnd = "</span>";
				List<ChildHtmlParam> tempList = tempBean.getJsparam();
				// Only the first param named content_highlight counts, and its raw value becomes
				// the text to mark. That param is still emitted by the loop below like any other.
				for (ChildHtmlParam param : tempList) {
					if ("content_highlight".equals(param.getClassname())) {
						isHasHighType = true;
						highLightText = param.getRealValue();
						break;
					}
				}
				StringBuilder builder = new StringBuilder();
				builder.append("[");
				for (ChildHtmlParam param : tempBean.getJsparam()) {
					String classValue;
					try {
						if (isHasHighType && !StringUtils.strEmpty(highLightText)) {
							// Example: content "abcde" with highlight "cd" gives pre = 2. The
							// 27-char opening span goes in at index 2, so the closing tag goes in
							// at 2 + 2 + 27 = 31, right after "cd", giving ab<span ...>cd</span>e.
							// Only the first match is wrapped. With no match the text stays
							// unchanged but is still escaped and quoted here.
							if ("content".equals(param.getClassname())) {
								if (!StringUtils.strEmpty(param.getRealValue())) {
									String realContentValue = param.getRealValue();
									StringBuilder hightBuilder = new StringBuilder(realContentValue);
									final int pre = realContentValue.indexOf(highLightText);
									if(pre >= 0){
										hightBuilder.insert(pre,highFlagPre);
										int end = pre + highLightText.length() + highFlagPre.length();
										hightBuilder.insert(end,highFlagEnd);
									}
									classValue = hightBuilder.toString();
									classValue = "\"" + replaceSpecCharacter(classValue) + "\"";
								} else {
									classValue = param.getValue(orderShowData);
								}
							} else {
								classValue = param.getValue(orderShowData);
							}
						}else {
							classValue = param.getValue(orderShowData);
						}
					}catch (Exception e){
						classValue = param.getValue(orderShowData);
					}
					// code_value gets no quotes here because each branch above already returns
					// either a quoted string or raw JSON.
					paramStr = "{\"classname\":\"" + replaceSpecCharacter(param.getClassname()) +
							"\",\"code_value\":" + classValue + "}";
					builder.append(paramStr).append(",");
				}
				// The size check above guarantees at least one entry, so the last character is a
				// comma that becomes the closing bracket.
				builder.setCharAt(builder.length() - 1, ']');
				paramStr = builder.toString();
			}
		}
		return paramStr;
	}

	/**
	 * Gives basePath/material/filename.
	 */
	public String getAudioFilePath() {
		String fileName = getmFileName();
		return getBasePath() + File.separator + "material" + File.separator + fileName;
	}

	/**
	 * Swaps the part after the last dot for .mp4, so a.mp3 becomes a.mp4. With no dot,
	 * substring(0, -1) throws, and the name is used unchanged.
	 */
	public String getAudioFileMp4Path(){
		String fileName = "";
		try {
			fileName = getmFileName();
			int index = fileName.lastIndexOf(".");
			fileName = fileName.substring(0,index) + ".mp4";
		}catch (Exception e){
			e.printStackTrace();
		}
		return  getBasePath() + File.separator + "material" + File.separator + fileName;
	}

	/**
	 * Returns "" for an empty file name, so JSON fields carry an empty path; otherwise returns
	 * cacheUnZipDir + dirStr + /material/ + fileStr.
	 */
	private static String getMaterialFilePath(String dirStr, String fileStr) {
		String resultPath = "";
		if (!StringUtils.strEmpty(fileStr)) {
			resultPath = FileConstantUtils.getCacheUnZipDir() + dirStr + File.separator + "material" + File.separator + fileStr + "";
		}
		return resultPath;
	}

	private static String replaceSpecCharacter(String str) {
		return StringUtils.replaceSpecCharacter(str);
	}

	/**
	 * Prints the playback fields, the four position fields and mRecordBad. category, isMainItem,
	 * newStruct, the HTML bean and baseDirName are not included.
	 */
	@Override
	public String toString() {
		return "ChildPaperItemBean{" +
				"type='" + type + '\'' +
				", filename='" + filename + '\'' +
				", fileparams='" + fileparams + '\'' +
				", playtime=" + playtime +
				", playparams='" + playparams + '\'' +
				", playhint='" + playhint + '\'' +
				", synchro='" + synchro + '\'' +
				", mSectionItemId='" + mSectionItemId + '\'' +
				", mSectionIndex=" + mSectionIndex +
				", mSectionItemIndex=" + mSectionItemIndex +
				", mChildPaperIndex=" + mChildPaperIndex +
				", mRecordBad=" + mRecordBad +
				'}';
	}

	/**
	 * One named slot in the template. codeType decides, case-insensitively, whether getValue
	 * renders value as an image path, a json_array, a json_obj or a plain string. fileName is the
	 * resource folder used for every material path this param produces.
	 */
	public static class ChildHtmlParam implements Serializable{
		private String classname;
		private String fileName;
		private String value;

		private String codeType;
		private InfoObjBean codeJsonObj;
		private List<InfoArrayBean> codeJsonArray;

		public String getClassname() {
			return classname;
		}

		public void setClassname(String classname) {
			this.classname = classname;
		}

		/**
		 * Also replaces a null value with "" in the field itself. The image type wraps the
		 * material path in quotes, giving an empty quoted string when value is empty. The two JSON
		 * types ignore value and return unquoted JSON. Any other type returns the escaped value in
		 * quotes.
		 */
		public String getValue(List<String> orderShowData) {
			if (value == null) {
				value = "";
			}
			return isImageCodeType() ? "\"" + getMaterialFilePath(getFileName(), value) + "\"" : isJsonArray() ?
					getJsonArrayStr(orderShowData)
					: isJsonObj() ? getJsonObjStr(orderShowData)
					: "\"" + replaceSpecCharacter(value) + "\"";
		}

		public String getRealValue() {
			if (value == null) {
				value = "";
			}
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		private String getCodeType() {
			return codeType;
		}

		public void setCodeType(String codeType) {
			this.codeType = codeType;
		}

		private boolean isImageCodeType() {
			return getCodeType() != null && "image".equals(getCodeType().toLowerCase());
		}

		private boolean isJsonObj() {
			return getCodeType() != null && "json_obj".equals(getCodeType().toLowerCase());
		}

		private boolean isJsonArray() {
			return getCodeType() != null && "json_array".equals(getCodeType().toLowerCase());
		}

		public void setCodeJsonObj(InfoObjBean codeJsonObj) {
			this.codeJsonObj = codeJsonObj;
		}

		public void setCodeJsonArray(List<InfoArrayBean> codeJsonArray) {
			this.codeJsonArray = codeJsonArray;
		}

		/**
		 * Keeps only entries whose xth passes isContainOrder, and adds the th key only when th is
		 * non-empty.
		 */
		private String getJsonArrayStr(List<String> orderShowData) {
			if (codeJsonArray == null || codeJsonArray.size() == 0) {
				return "[]";
			}
			StringBuilder builder = new StringBuilder();
			String paramStr;
			builder.append("[");
			boolean isAppend = false;
			for (InfoArrayBean infoArrayBean : codeJsonArray) {
				//仅选择对应xh的数据进行显示
				if (isContainOrder(orderShowData, infoArrayBean.getXth())) {
					if (StringUtils.strEmpty(infoArrayBean.getTh())) {
						paramStr = "{\"stid\":\"" + replaceSpecCharacter(infoArrayBean.getStid()) +
								"\",\"xth\":\"" + replaceSpecCharacter(infoArrayBean.getXth()) +
								"\",\"answer\":\"" + replaceSpecCharacter(infoArrayBean.getAnswer()) + "\"}";
					} else {
						paramStr = "{\"stid\":\"" + replaceSpecCharacter(infoArrayBean.getStid()) +
								"\",\"xth\":\"" + replaceSpecCharacter(infoArrayBean.getXth()) +
								"\",\"answer\":\"" + replaceSpecCharacter(infoArrayBean.getAnswer()) +
								"\",\"th\":\"" + replaceSpecCharacter(infoArrayBean.getTh()) + "\"}";
					}
					builder.append(paramStr).append(",");
					isAppend = true;
				}
			}
			// When nothing was appended, the builder holds just "[" and this turns it into "]", so
			// isAppend picks "[]" instead.
			builder.setCharAt(builder.length() - 1, ']');
			return isAppend ? builder.toString() : "[]";
		}

		/**
		 * orderShowData only filters xtlist here. st_pic becomes a material path, or "" when it is
		 * empty.
		 */
		private String getJsonObjStr(List<String> orderShowData) {
			if (codeJsonObj == null) {
				return "{}";
			}
			return "{\"stid\":\"" + replaceSpecCharacter(codeJsonObj.getStid()) +
					"\",\"st_sm\":\"" + replaceSpecCharacter(codeJsonObj.getStSm()) +
					"\",\"st_nr\":\"" + replaceSpecCharacter(codeJsonObj.getStNr()) +
					"\",\"audio\":\"" + replaceSpecCharacter(codeJsonObj.getAudio()) +
					"\",\"st_pic\":\"" + getMaterialFilePath(getFileName(), codeJsonObj.getStPic()) +
					"\",\"xtlist\":" + getXtListStr(codeJsonObj.getXtlist(), orderShowData) + "}";
		}

		/**
		 * Same filtering as getJsonArrayStr, keyed on xt_xh. Each kept entry carries its own
		 * xxlist, which is not filtered.
		 */
		private String getXtListStr(List<InfoObjBean.CodeXtBean> codeXtBeanList, List<String> orderShowData) {
			if (codeXtBeanList == null || codeXtBeanList.size() == 0) {
				return "[]";
			}
			StringBuilder xtBuilder = new StringBuilder();
			String xtParamStr;
			xtBuilder.append("[");
			boolean isAppend = false;
			for (InfoObjBean.CodeXtBean codeXtBean : codeXtBeanList) {
				//仅选择对应xh的数据进行显示
				if (isContainOrder(orderShowData, codeXtBean.getXtXh())) {
					xtParamStr = "{\"xt_xh\":\"" + replaceSpecCharacter(codeXtBean.getXtXh()) +
							"\",\"xt_nr\":\"" + replaceSpecCharacter(codeXtBean.getXtNr()) +
							"\",\"xt_wj\":\"" + getMaterialFilePath(getFileName(), codeXtBean.getXtWj()) +
							"\",\"xt_value\":\"" + replaceSpecCharacter(codeXtBean.getXtValue()) +
							"\",\"xt_pic\":\"" + getMaterialFilePath(getFileName(), codeXtBean.getXtPic()) +
							"\",\"answer\":\"" + replaceSpecCharacter(codeXtBean.getAnswer()) +
							"\",\"xxlist\":" + getXxListStr(codeXtBean.getXxlist()) + "}";
					xtBuilder.append(xtParamStr).append(",");
					isAppend = true;
				}
			}
			xtBuilder.setCharAt(xtBuilder.length() - 1, ']');
			return isAppend ? xtBuilder.toString() : "[]";
		}

		/**
		 * Emits every entry; the size check above ensures the closing setCharAt replaces a comma.
		 */
		private String getXxListStr(List<InfoObjBean.CodeXxBean> codeXxBeanList) {
			if (codeXxBeanList == null || codeXxBeanList.size() == 0) {
				return "[]";
			}
			StringBuilder xxBuilder = new StringBuilder();
			xxBuilder.append("[");
			String xxParamStr;
			for (InfoObjBean.CodeXxBean codeXxBean : codeXxBeanList) {
				xxParamStr = "{\"xx_xh\":\"" + replaceSpecCharacter(codeXxBean.getXxXh()) +
						"\",\"xx_mc\":\"" + replaceSpecCharacter(codeXxBean.getXxMc()) +
						"\",\"xx_nr\":\"" + replaceSpecCharacter(codeXxBean.getXxNr()) +
						"\",\"xx_wj\":\"" + getMaterialFilePath(getFileName(), codeXxBean.getXxWj()) + "\"}";
				xxBuilder.append(xxParamStr).append(",");
			}
			xxBuilder.setCharAt(xxBuilder.length() - 1, ']');
			return xxBuilder.toString();
		}

		/**
		 * 检测{@code orderShowData} 是否包含 {@code orderStr}，两者为空时视为包含
		 */
		private boolean isContainOrder(List<String> orderShowData, String orderStr) {
			// Example: filter ["1","3"] keeps "3" and drops "2". The comparison goes through
			// TextUtils.equals, so a null entry in the list causes no exception.
			if (orderShowData == null || orderShowData.size() == 0 ||
					StringUtils.strEmpty(orderStr)) {
				return true;
			}
			for (String tempOrderStr : orderShowData) {
				if (TextUtils.equals(tempOrderStr,orderStr)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * htmlmodel names the template file under the common dir, and jsparam lists its slots in
	 * output order.
	 */
	public static class ChildHtmlBean implements Serializable{
		private String htmlmodel;
		private List<ChildHtmlParam> jsparam;

		public String getHtmlmodel() {
			return htmlmodel;
		}

		public void setHtmlmodel(String htmlmodel) {
			this.htmlmodel = htmlmodel;
		}

		/**
		 * Stores an empty list on first call, so callers never get null and may add to the
		 * returned list.
		 */
		public List<ChildHtmlParam> getJsparam() {
			if (jsparam == null) {
				jsparam = new ArrayList<>();
			}
			return jsparam;
		}

		public void setJsparam(List<ChildHtmlParam> jsparam) {
			this.jsparam = jsparam;
		}
	}
}
