/*
 * A WebView that shows a local lesson HTML page and drives it through JavaScript. Java-to-page
 * calls either post a "javascript:" URL to the UI thread through invokeJs, or hand inline jQuery
 * function source with a function name and argument to loadJsMethodAndInvoke. The page answers
 * through the "webInteract" bridge object, whose methods forward results to the listener fields.
 * Each request method stores its listener before sending the script, so the asynchronous reply
 * finds the right receiver. mBaseFile must be set before image taps can open the large-image
 * screen.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zaltator.secondary.ui.common.BigImgAct;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.File;

public class SyncPraciticeWebView extends BaseWebView {
	/**
	 * Root folder that showBigImg resolves "material..." image paths against; while it is null,
	 * image taps are ignored.
	 */
	protected File mBaseFile;

	@Override
	public void setmBaseFile(File mBaseFile){
		this.mBaseFile = mBaseFile;
	}

	public SyncPraciticeWebView(Context context) {
		this(context, null);
	}

	public SyncPraciticeWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SyncPraciticeWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each field keeps only the latest caller's listener, so a second request made before the page
	 * replies replaces the first, and the reply goes to the newer listener.
	 */
	private GetHtmlText1Listener mGetHtmlText1Listener;
	private GetHtmlText2Listener mGetHtmlText2Listener;
	private GetHtmlChapterText1Listener mGetHtmlChapterText1Listener;
	private WasContainerNoteListener mWasContainerNoteListener;

	public void setWasContainerNoteListener(WasContainerNoteListener wasContainerNoteListener){
		this.mWasContainerNoteListener = wasContainerNoteListener;
	}

	/**
	 * Runs from the three-argument constructor, which the shorter constructors delegate to, so
	 * every instance gets the settings and the JS bridge.
	 */
	private void init() {
		initParams();
		initJsFun();
	}

	private void initParams() {
		WebSettings webSettings = getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}

	@Override
	public void loadHtmlFile(File htmlFile) {
		// Only an existing file is loaded; otherwise the path, or "null", is logged and the
		// current page stays as it is.
		if (null != htmlFile && htmlFile.exists()) {
			String uriStr = "file://" + htmlFile.getAbsolutePath();
			loadUrl(uriStr);
		} else {
			if (null != htmlFile) {
				FileLogUtils.i(LOG_TAG,"loadHtmlFile[" + htmlFile.getAbsolutePath() + "]");
			}else{
				FileLogUtils.i(LOG_TAG,"loadHtmlFile[null]");
			}
		}
	}
	
	@Override
	public void invokeJs(String funName, String params) {
		// params is pasted into the call as JS source, so a string argument must arrive already
		// quoted: invokeJs("f", "'ab'") yields javascript:f('ab'); and an empty params gives a
		// call with no arguments.
		final String jsCode = "javascript:" + funName + "(" + params + ");";

		// loadUrl is posted to the UI thread because WebView methods must run there, and callers
		// may be on other threads.
		UIUtils.runUiThread(new Runnable() {

			@Override
			public void run() {
				loadUrl(jsCode);
			}
		});
		
		
	}

	private void initJsFun() {
		// Page scripts reach this object as window.webInteract; the getOrgContent and
		// wasContainNote scripts below depend on this exact name.
		addJavascriptInterface(new WebInteract(), "webInteract");
	}

	/**
	 * The check flag and lesson type pick one of four page functions; the unchecked branch matches
	 * showNote's unchecked branch.
	 */
	public void showTranslate(boolean check, String type) {
		if (check) { // 去掉勾选
			if (SchemaUtils.isReadSentence(type)) { // 句子配音课
				invokeJs("showNote", "");
			} else {
				invokeJs("showOriginal_w_symbol", "");
			}
		} else { // 勾选上
			if (SchemaUtils.isReadSentence(type)) { // 句子配音课
				invokeJs("hidenNote", "");
			} else {
				invokeJs("showOriginal", "");
			}
		}
	}

	/**
	 * Differs from showTranslate only when check is true for a non-sentence lesson, where it calls
	 * the page's showTranslate instead of showOriginal_w_symbol.
	 */
	public void showNote(boolean check, String type) {
		if (check) {
			if (SchemaUtils.isReadSentence(type)) { // 句子配音课
				invokeJs("showNote", "");
			} else {
				invokeJs("showTranslate", "");
			}
		} else { // 勾选上
			if (SchemaUtils.isReadSentence(type)) { // 句子配音课
				invokeJs("hidenNote", "");
			} else {
				invokeJs("showOriginal", "");
			}
		}
	}

	/**
	 * Each text setter follows up with setEvent; both are posted in order to the UI thread, so
	 * setEvent runs after the text is set.
	 */
	public void setWordText(String text) {
		invokeJs("setWordText", text);
		invokeJs("setEvent", "");
	}

	public void setWordText1(String text) {
		invokeJs("setSentenceText1", text);
		invokeJs("setEvent", "");
	}

	public void setWordText2(String text) {
		invokeJs("setSentenceText2", text);
		invokeJs("setEvent", "");
	}

	/**
	 * The listener is stored first because the page replies asynchronously; a reply through
	 * setHtmlText1 reaches whichever listener is stored at that moment.
	 */
	public void getSentenceText1(GetHtmlText1Listener getHtmlText1Listener) {
		mGetHtmlText1Listener = getHtmlText1Listener;
		invokeJs("getSentenceText1", "");
	}

	public void getSentenceText2(GetHtmlText2Listener getHtmlText2Listener) {
		mGetHtmlText2Listener = getHtmlText2Listener;
		invokeJs("getSentenceText2", "");
	}




	public void getChapterText1(GetHtmlChapterText1Listener getChapterText1Listener) {
		mGetHtmlChapterText1Listener = getChapterText1Listener;

		// Reads the inner HTML of the first .original_con, falling back to the first .test_con,
		// and returns it through setHtmlChapterText1.
		String jsMethod = "function getOrgContent(){" +
				"if($('.original_con:first').length > 0){" +
				"var content = $('.original_con:first').html() ;" +
				"window.webInteract.setHtmlChapterText1(content);" +
				"}else {  " +
				"var content = $('.test_con:first').html() ;  " +
				"window.webInteract.setHtmlChapterText1(content);" +
				"}" +
				"}";

		loadJsMethodAndInvoke(jsMethod , "getOrgContent", "") ;
	}

	public void showChapterBottomDiv(){
		// Appends a spacer div bottomDivHeight px tall to each content block whose height plus
		// spacer plus a 7dp margin exceeds the window height. The existing .bottom_div check keeps
		// repeated calls from stacking spacers. The dip2px results are inserted into the source as
		// fixed pixel numbers.
		String jsMethod = "function addBottomPadding(bottomDivHeight) {" +
				"  var guide_reading_height = 0;" +
				"  if($('.guide_reading').length > 0 ){" +
				"     guide_reading_height = $('.guide_reading:first').height()" +
				"  }" +
				"  console.log('showChapterBottomDiv guide_reading_height '+guide_reading_height) ;" +
				"  if($('.original_con').length > 0 ){" +
				"    if($(window).height() < $('.original_con:first').height() + bottomDivHeight + "+UIUtils.dip2px(7)+"){" +
				"        if($('.bottom_div').length < 1){" +
				"           $('.original_con:first').append('<div class=\"bottom_div\" style=\"height:'+bottomDivHeight+'px;\"></div>') ;" +
				"        }" +
				"      }" +
				"   }else if(('.test_con').length > 0){" +
				"      if($(window).height() < $('.test_con:first').height() + bottomDivHeight + "+UIUtils.dip2px(7)+"){" +
				"        if($('.test_con .bottom_div').length < 1){" +
				"           $('.test_con').append('<div class=\"bottom_div\" style=\"height:'+bottomDivHeight+'px;\"></div>') ;" +
				"        }" +
				"       }" +
				"       }" +
				"   if($('.original_w_symbol_con').length > 0 && ($(window).height()  < $('.original_w_symbol_con').height() + bottomDivHeight + "+UIUtils.dip2px(7)+")){" +
				"     if($('.original_w_symbol_con .bottom_div').length < 1){" +
				"       $('.original_w_symbol_con').append('<div class=\"bottom_div\" style=\"height:'+bottomDivHeight+'px;\"></div>') ;" +
				"     }" +
				"      }" +
				"   if($('.translate_con').length > 0 &&($(window).height()  < $('.translate_con').height() + bottomDivHeight + "+UIUtils.dip2px(7)+")){" +
				"     if($('.translate_con .bottom_div').length < 1){" +
				"       $('.translate_con').append('<div class=\"bottom_div\" style=\"height:'+bottomDivHeight+'px;\"></div>') ;" +
				"     }" +
				"     }" +
				"}";

		// Spacer height is 57dp converted to pixels and passed as a numeric argument.
		loadJsMethodAndInvoke(jsMethod , "addBottomPadding", "" + UIUtils.dip2px(57)) ;
	}
	
	public void setChapterText1(String text){
		// Hides the reading guide and ensures a second copy of the content block exists by cloning
		// the first. Only the last copy's content is then replaced and shown alone, so the first
		// copy keeps the original text for showOrgText to restore.
		String jsMethod = "function setOrgText(content){" +
				"  $('.guide_reading:first').hide() ;" +
				"  if($('.original_con').length > 0){" +
				"    if($('.original_con').length < 2){" +
				"      var contHtml = $('.original_con:first').clone(true) ;" +
				"      $('.original_con:first').after(contHtml) ;" +
				"    }" +
				"    $('.original_con:last').empty() ;" +
				"    $('.original_con:last').append(content) ;" +
				"    $('.original_con:last').siblings().hide() ;" +
				"    $('.original_con:last').show() ;" +
				"  }else if($('.test_con').length > 0){" +
				"    if($('.test_con').length < 2){" +
				"      var contHtml = $('.test_con:first').clone(true) ;" +
				"      $('.test_con:first').after(contHtml) ;" +
				"    }" +
				"    $('.test_con:last').empty() ;" +
				"    $('.test_con:last').append(content) ;" +
				"    $('.test_con:last').siblings().hide() ;" +
				"    $('.test_con:last').show() ;" +
				"    }" +
				"  }";
		loadJsMethodAndInvoke(jsMethod, "setOrgText", text);
	}
	
	public void showWordError(String text){
		invokeJs("showWordError", text);
	}

	public void showOrgText(){
		// Shows the first content block and hides its siblings, including any copy made by
		// setChapterText1.
		String jsMethod = "function showOrgText() {" +
				"  if($('.original_con').length > 0){" +
				"    $('.original_con:first').siblings().hide() ;" +
				"    $('.original_con:first').show() ;" +
				"  }else if($('.test_con').length > 0){" +
				"    $('.test_con:first').siblings().hide() ;" +
				"    $('.test_con:first').show() ;" +
				"  }" +
				"}";
		loadJsMethodAndInvoke(jsMethod, "showOrgText", "");
	}

	public void showDetailText() {
		// Prefers the translation block when its trimmed text is non-empty, else the symbol block;
		// if neither exists, the visible block does not change.
		String jsMethod = "function showDetailText(){" +
				"    if($('.translate_con').length > 0 && $.trim($('.translate_con').text()).length>0){" +
				"      $('.translate_con').siblings().hide() ;" +
				"      $('.translate_con').show() ;" +
				"    }else if($('.original_w_symbol_con').length > 0){" +
				"      $('.original_w_symbol_con').siblings().hide() ;" +
				"      $('.original_w_symbol_con').show() ;" +
				"    }" +
				"    }";

		loadJsMethodAndInvoke(jsMethod, "showDetailText", "");

	}

	public void wasContainerContent(int position){
		// Returns true when the translation text is non-empty and differs from the source text, or
		// else when the note text is non-empty and differs. The position is sent back with the
		// result so the listener can match replies to rows.
		String jsMethod = "function wasContainNote(position) {" +
				" console.log('wasContainNote invoke 1 : '+position) ;" +
				"var noteText = $.trim($('.original_w_symbol_con').text()) ;" +
				"var srcText = $.trim($('.original_con').text()) ;" +
				"var translateText = $.trim($('.translate_con').text()) ;" +
				"var retVal = false ;" +
				"if(translateText.length > 0 && translateText != srcText ){" +
				"   retVal = true ;" +
				"}else if(noteText.length > 0 && noteText != srcText ){" +
				"   retVal = true ;" +
				"}" +
				" console.log('wasContainNote invoke 2 : '+position+' ;; '+retVal) ;" +
				" window.webInteract.wasContainNote(position,retVal) ;" +
				"}";
		// The position is sent as a decimal string, e.g. 3 becomes "3", and so reaches the script
		// as a number.
		loadJsMethodAndInvoke(jsMethod , "wasContainNote", position+"");
	}

	public interface GetHtmlText1Listener {
		void getHtmlText(String text);
	}

	public interface GetHtmlText2Listener {
		void getHtmlText(String text);
	}

	public interface GetHtmlChapterText1Listener {
		void getHtmlChapterText(String text);
	}

	public interface WasContainerNoteListener{
		void wasContainerText(int position , boolean wasContainer) ;
	}


	public class WebInteract {
		@JavascriptInterface
		public void wasContainNote(int position, boolean wasContainer) {
			if (null != mWasContainerNoteListener) {
				mWasContainerNoteListener.wasContainerText(position, wasContainer);
			}
		}

		@JavascriptInterface
		public void showPopWindow(String item, float x, float y) {
		}

		@JavascriptInterface
		public void setHtmlText1(String htmlText) {
			if (null != mGetHtmlText1Listener) {
				mGetHtmlText1Listener.getHtmlText(htmlText);
			}
		}

		@JavascriptInterface
		public void setHtmlText2(String htmlText) {
			if (null != mGetHtmlText2Listener) {
				mGetHtmlText2Listener.getHtmlText(htmlText);
			}
		}

		@JavascriptInterface
		public void setHtmlChapterText1(String htmlText) {
			if (null != mGetHtmlChapterText1Listener) {
				mGetHtmlChapterText1Listener.getHtmlChapterText(htmlText);
			}
		}

		@JavascriptInterface
		public void setHtmlChapterText2(String htmlText) {

		}

		/**
		 * - 本课各环节句子是否存在翻译或音标
		 * @param wasExits
		 */
		@JavascriptInterface
		public void transAndNoteExits(boolean wasExits) {
		}

		@JavascriptInterface
		public void showBigImg(final String imgUrl){
			// Taps are ignored when the URL is empty or no base folder has been set.
			if(StringUtils.strEmpty(imgUrl) || null == mBaseFile){
				return ;
			}

			final int index = imgUrl.indexOf("material");
			if(index > 0){
			    final String materialPath = imgUrl.substring(index) ;
				final File imgFile = new File(mBaseFile , materialPath) ;
				// The activity start is posted to the UI thread. FLAG_ACTIVITY_NEW_TASK lets the
				// start succeed even when UIUtils.getContext() is not an Activity.
				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(UIUtils.getContext(), BigImgAct.class) ;
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						// BigImgAct receives the resolved local absolute path under the key
						// big_img_path.
						intent.putExtra("big_img_path", imgFile.getAbsolutePath()) ;
						UIUtils.getContext().startActivity(intent);
					}
				});
			}
		}
	}
	
}
