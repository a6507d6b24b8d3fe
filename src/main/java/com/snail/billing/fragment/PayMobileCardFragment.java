/*
 * Lets the user pay with a prepaid mobile card. Once the activity exists, it requests the
 * denomination list and a captcha together, and it shows the form only after the list loads.
 * Tapping a denomination copies the typed card number, password, captcha text and captcha uuid
 * into the shared DataCache payment params. It then pays at once or, for destination "2", queries
 * the area first and pays from that callback. Every response arrives in onHttpCallback, which
 * tells sessions apart by comparing them with the fields. A pay result with msgcode "200" opens
 * PaymentOkFragment, and other codes show a toast.
 */
package com.snail.billing.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.impl.HttpApp;
import com.android.os.MyFragmentActivity;
import com.android.util.AlertUtil;
import com.android.util.ResUtil;
import com.snail.billing.DataCache;
import com.snail.billing.fragment.view.CardsAdapter;
import com.snail.billing.json.JsonArea;
import com.snail.billing.json.JsonBase;
import com.snail.billing.json.JsonCards;
import com.snail.billing.session.CaptchaSession;
import com.snail.billing.session.CardsSession;
import com.snail.billing.session.PayMobileCardSession;
import com.snail.billing.session.QueryAreaSession;
import com.snail.billing.util.MobileCardConst;

import org.json.JSONObject;

public class PayMobileCardFragment extends Fragment implements View.OnClickListener, OnHttpCallbackListener, CardsAdapter.OnClickButtonListener {

	private TextView textTitle;

	private View buttonBack;

	/**
	 * Hidden until the card list loads with code "1", so no denomination button can be tapped
	 * before jsonCards holds cards.
	 */
	private View layout;

	private TextView textAccount;

	private EditText inputCard;

	private EditText inputPassword;

	private EditText inputCaptcha;

	private ImageButton imageCaptcha;

	private ListView listView;
	
	private JsonCards jsonCards;

	private CardsSession cardsSession;

	private CaptchaSession captchaSession;

	private QueryAreaSession queryAreaSession;

	private PayMobileCardSession paySession;

	/**
	 * Index of the last tapped row, used to pick the card from jsonCards.getCards().
	 */
	private int cardsPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResUtil.getLayoutId("cyrorel_pay_mobile_card_activity"), container, false);

		textTitle = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_title_text"));
		textTitle.setText(DataCache.getInstance().paymentParams.platformName);

		buttonBack = view.findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		
		layout = view.findViewById(ResUtil.getViewId("cyrorel_pay_mobile_card_layout"));
		layout.setVisibility(View.GONE);
		
		textAccount = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_pay_mobile_card_text_account"));

		inputCard = (EditText) view.findViewById(ResUtil.getViewId("cyrorel_pay_mobile_card_input_card"));
		inputPassword = (EditText) view.findViewById(ResUtil.getViewId("cyrorel_pay_mobile_card_input_password"));

		inputCaptcha = (EditText) view.findViewById(ResUtil.getViewId("cyrorel_pay_mobile_card_input_captcha"));
		// The captcha input and image stay hidden unless the captcha response says a captcha is
		// needed.
		inputCaptcha.setVisibility(View.GONE);

		imageCaptcha = (ImageButton) view.findViewById(ResUtil.getViewId("cyrorel_pay_mobile_card_image_captcha"));
		imageCaptcha.setVisibility(View.GONE);
		imageCaptcha.setOnClickListener(this);

		listView = (ListView) view.findViewById(ResUtil.getViewId("cyrorel_pay_mobile_card_list_view"));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because the request path casts getActivity() to
		// MyFragmentActivity to reach its HttpApp.
		requestCards();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getActivity().onBackPressed();
		} else if (v.equals(imageCaptcha)) {
			requestCaptcha();
		}
	}

	/**
	 * Both sessions go out in one call, so a single callback may carry both. New objects replace
	 * the fields, which keeps older sessions from matching in onHttpCallback.
	 */
	private void requestCards() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		cardsSession = new CardsSession();
		captchaSession = new CaptchaSession(0);
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(cardsSession,captchaSession);
	}

	/**
	 * Replaces captchaSession, so both the callback match and the uuid read in onClickButton refer
	 * to the newly shown image.
	 */
	private void requestCaptcha() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		captchaSession = new CaptchaSession(0);
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(captchaSession);
	}

	private void requestArea() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		queryAreaSession = new QueryAreaSession();
		httpApp.setOnHttpCallbackListener(this);
		// The progress dialog stays up after the area reply because requestPay usually follows.
		// The failure branch in onHttpCallback calls dialogDismiss itself.
		httpApp.setProgressDismiss(false);
		httpApp.request(queryAreaSession);
	}

	private void requestPay() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		paySession = new PayMobileCardSession();
		httpApp.setOnHttpCallbackListener(this);
		// Reset to true so the dialog closes after the pay reply, whether the pay came directly or
		// after the area query.
		httpApp.setProgressDismiss(true);
		httpApp.request(paySession);
	}

	@Override
	public void onHttpCallback(HttpSession... params) {
		// Sessions are matched by equals against the current fields. A session that matches none
		// of them is ignored.
		for (HttpSession httpSession : params) {
			if (httpSession.equals(cardsSession)) {
				jsonCards = new JsonCards((String) cardsSession.getResponseData());
				// Only code "1" counts as success. The return leaves the whole method, so a
				// captcha session later in the same batch is not shown.
				if (!jsonCards.getCode().equals("1")) {
					Toast.makeText(getActivity(), jsonCards.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				// With no card list the toast appears and the form stays hidden.
				if (jsonCards.getCards() == null) {
					Toast.makeText(getActivity(), "没有面值卡信息", Toast.LENGTH_SHORT).show();
					return;
				}

				textAccount.setText("账号: " + DataCache.getInstance().importParams.account);

				CardsAdapter adapter = new CardsAdapter(getActivity(), jsonCards);
				adapter.setOnClickButtonListener(this);
				listView.setAdapter(adapter);
				
				layout.setVisibility(View.VISIBLE);
				
			} else if (httpSession.equals(captchaSession)) {
				if (captchaSession.isUseCaptcha()) {
					Bitmap bitmap = (Bitmap) captchaSession.getResponseData();
					imageCaptcha.setImageBitmap(bitmap);
					inputCaptcha.setVisibility(View.VISIBLE);
					imageCaptcha.setVisibility(View.VISIBLE);
				}

			} else if (httpSession.equals(queryAreaSession)) {
				JsonArea jsonArea = new JsonArea((String) queryAreaSession.getResponseData());
				if (jsonArea.getCode().equals("1")) {

					// Area id and name go into the shared params before the pay request is sent.
					DataCache.getInstance().paymentParams.areaId = jsonArea.getAreaId();
					DataCache.getInstance().paymentParams.areaName = jsonArea.getAreaName();

					requestPay();

				} else {
					((MyFragmentActivity) getActivity()).getHttpApp().dialogDismiss();
					Toast.makeText(getActivity(), jsonArea.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(paySession)) {
				// The reply is parsed twice: JsonBase for the top-level code, then a raw
				// JSONObject to reach paymentParams.msgcode.
				JsonBase result =  new JsonBase((String) paySession.getResponseData()); 
				if(result.getCode().equals("1")){
					try {
						JSONObject jsonResult = new JSONObject((String) paySession.getResponseData());
						JSONObject jsonPaymentParams = jsonResult.getJSONObject("paymentParams");
						String msgcode = jsonPaymentParams.getString("msgcode");
						// For example, msgcode "200" opens PaymentOkFragment. Any other code is
						// looked up in MobileCardConst.ErrorMap, and a generic failure toast
						// appears when no entry exists.
						if("200".equals(msgcode)){
							((MyFragmentActivity) getActivity()).startFragment(new PaymentOkFragment());
						}else{
							if(MobileCardConst.ErrorMap.containsKey(msgcode)){
								Toast.makeText(getActivity(), MobileCardConst.ErrorMap.get(msgcode), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(),"支付失败", Toast.LENGTH_SHORT).show();
							}
						}
						
					} catch (Exception e) {
						
					}
				}else{
					Toast.makeText(getActivity(),result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClickButton(int position, View v) {
		cardsPosition = position;

		String strCard = inputCard.getText().toString();
		String strPassword = inputPassword.getText().toString();
		String strCaptcha = inputCaptcha.getText().toString();

		// Card number and password are required. The captcha is not checked here and may be blank
		// when no captcha was asked for.
		if (TextUtils.isEmpty(strCard)) {
			AlertUtil.show(getActivity(), "请输入卡号");
			return;
		}

		if (TextUtils.isEmpty(strPassword)) {
			AlertUtil.show(getActivity(), "请输入密码");
			return;
		}

		// The position comes from the adapter built on this same jsonCards, so it indexes the list
		// that was shown.
		JsonCards.Card card = jsonCards.getCards().get(cardsPosition);

		DataCache dataCache = DataCache.getInstance();

		dataCache.paymentParams.card = card;
		dataCache.paymentParams.captchaValue = strCaptcha;
		dataCache.paymentParams.cardNo = strCard;
		dataCache.paymentParams.cardPassword = strPassword;
		// The current captcha session's uuid is stored with the typed text, tying the answer to
		// the image the user saw.
		dataCache.paymentParams.random = captchaSession.getUuid();

		// "1" pays directly and "2" queries the area first. Any other value sends nothing.
		if (dataCache.importParams.imprestDestination.equals("1")) {
			requestPay();
		} else if (dataCache.importParams.imprestDestination.equals("2")) {
			requestArea();
		}
	}
}
