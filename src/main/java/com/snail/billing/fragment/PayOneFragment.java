/*
 * Lets the user pick a denomination and place an order without entering card details. It loads the
 * card list and a captcha together, reveals the list when it arrives, and on a tap stores the
 * chosen card, captcha text and captcha uuid in DataCache. It then orders directly or after an
 * area query. A successful order stores the raw reply in paymentParams.orderResponse and opens
 * OrderFragment, so that fragment can read it from DataCache.
 */
package com.snail.billing.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.android.util.ResUtil;
import com.snail.billing.DataCache;
import com.snail.billing.fragment.view.CardsAdapter;
import com.snail.billing.json.JsonArea;
import com.snail.billing.json.JsonBase;
import com.snail.billing.json.JsonCards;
import com.snail.billing.session.CaptchaSession;
import com.snail.billing.session.CardsSession;
import com.snail.billing.session.PayOneSession;
import com.snail.billing.session.QueryAreaSession;

public class PayOneFragment extends Fragment implements View.OnClickListener, OnHttpCallbackListener, CardsAdapter.OnClickButtonListener {

	private TextView textTitle;

	private View buttonBack;

	/**
	 * Stays hidden until a good card list arrives, because onClickButton indexes jsonCards.
	 */
	private View layout;

	private TextView textAccount;

	private EditText inputCaptcha;

	private ImageButton imageCaptcha;

	private ListView listView;
	
	private JsonCards jsonCards;

	private CardsSession cardsSession;

	private CaptchaSession captchaSession;

	private QueryAreaSession queryAreaSession;

	private PayOneSession paySession;

	private int cardsPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResUtil.getLayoutId("cyrorel_pay_one_activity"), container, false);

		textTitle = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_title_text"));
		textTitle.setText(DataCache.getInstance().paymentParams.platformName);

		buttonBack = view.findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		
		layout = view.findViewById(ResUtil.getViewId("cyrorel_pay_one_layout"));
		layout.setVisibility(View.GONE);
		
		textAccount = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_pay_one_text_account"));


		inputCaptcha = (EditText) view.findViewById(ResUtil.getViewId("cyrorel_pay_one_input_captcha"));
		// The captcha field and image appear only when the captcha response asks for one.
		inputCaptcha.setVisibility(View.GONE);

		imageCaptcha = (ImageButton) view.findViewById(ResUtil.getViewId("cyrorel_pay_one_image_captcha"));
		imageCaptcha.setVisibility(View.GONE);
		imageCaptcha.setOnClickListener(this);

		listView = (ListView) view.findViewById(ResUtil.getViewId("cyrorel_pay_one_list_view"));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The HttpApp is reached through the activity, so the first request waits until the
		// activity is created.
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
	 * Sends the card and captcha sessions in one call. Fresh objects in the fields let
	 * onHttpCallback match only this round.
	 */
	private void requestCards() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		cardsSession = new CardsSession();
		captchaSession = new CaptchaSession(0);
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(cardsSession,captchaSession);
	}

	private void requestCaptcha() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		// A new session for a refreshed image, so the uuid stored later matches the picture on
		// screen.
		captchaSession = new CaptchaSession(0);
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(captchaSession);
	}

	private void requestArea() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		queryAreaSession = new QueryAreaSession();
		httpApp.setOnHttpCallbackListener(this);
		// Keeps the progress dialog open after the area reply, since requestPay follows it. On an
		// area error, dialogDismiss is called explicitly instead.
		httpApp.setProgressDismiss(false);
		httpApp.request(queryAreaSession);
	}

	private void requestPay() {
		HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
		paySession = new PayOneSession();
		httpApp.setOnHttpCallbackListener(this);
		// Restores closing of the dialog after the order reply.
		httpApp.setProgressDismiss(true);
		httpApp.request(paySession);
	}

	@Override
	public void onHttpCallback(HttpSession... params) {
		for (HttpSession httpSession : params) {
			if (httpSession.equals(cardsSession)) {
				jsonCards = new JsonCards((String) cardsSession.getResponseData());
				// A non-"1" code shows the server message and returns at once, skipping any
				// remaining sessions in this batch.
				if (!jsonCards.getCode().equals("1")) {
					Toast.makeText(getActivity(), jsonCards.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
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
				// On success the area is recorded in the shared params and the order is sent from
				// here.
				if (jsonArea.getCode().equals("1")) {

					DataCache.getInstance().paymentParams.areaId = jsonArea.getAreaId();
					DataCache.getInstance().paymentParams.areaName = jsonArea.getAreaName();

					requestPay();

				} else {
					((MyFragmentActivity) getActivity()).getHttpApp().dialogDismiss();
					Toast.makeText(getActivity(), jsonArea.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(paySession)) {
				JsonBase result =  new JsonBase((String) paySession.getResponseData()); 
				if(result.getCode().equals("1")){
					// The raw reply is kept whole in DataCache before OrderFragment opens, so the
					// next fragment gets the full JSON.
					DataCache.getInstance().paymentParams.orderResponse = (String) paySession.getResponseData();
					((MyFragmentActivity) getActivity()).startFragment(new OrderFragment());
				}else{
					Toast.makeText(getActivity(),result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClickButton(int position, View v) {
		cardsPosition = position;

		// Read even while hidden, so it is blank when no captcha was requested.
		String strCaptcha = inputCaptcha.getText().toString();

		JsonCards.Card card = jsonCards.getCards().get(cardsPosition);

		DataCache dataCache = DataCache.getInstance();

		dataCache.paymentParams.card = card;
		dataCache.paymentParams.captchaValue = strCaptcha;
		// Sends the current captcha session's uuid together with the typed answer.
		dataCache.paymentParams.random = captchaSession.getUuid();

		// Destination "1" orders at once and "2" fetches the area first. Other values send
		// nothing.
		if (dataCache.importParams.imprestDestination.equals("1")) {
			requestPay();
		} else if (dataCache.importParams.imprestDestination.equals("2")) {
			requestArea();
		}
	}
}
