/*
 * Shows the details of one mobile option and lets the user switch it on or off through one
 * web-service call. The option, the two multi-mandatory options and the line state code travel in
 * the fragment arguments from newInstance, are read back in onCreate, and are rendered in
 * onCreateView, where the label decides which explanatory text and which button appear. A tap on
 * the button runs modifyOption, which builds the change action and sends it with loadData.
 * doOnPostExecuteWS then handles the reply: it shows the result and, on success, goes back to the
 * previous screen.
 */
package com.solrefen.prixtel;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.model.Option;
import com.solrefen.prixtel.model.PrixtelOptionResponse;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Web-service fragment whose replies arrive typed as PrixtelWSResponse through doOnPostExecuteWS.
 */
public class MesOptionsDetailsFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse> {

	/**
	 * Argument key for the line state code, which newInstance writes and onCreate reads.
	 */
	protected static final String ARG_ETAT_CODE = "etatCode";
	private View rootView;
	private String token;
	private String tel;

	private TextView textViewOptionName;
	private TextView textViewTel;
	private TextView textViewOptionName2;
	private TextView textViewOptionPrice;
	private TextView textViewEtat;
	private TextView textViewOptionDetail1;
	private View viewSeparator;
	private TextView textViewOptionDetail2;
	private Button btnSubmit;
	private Option option;
	/**
	 * These two options are not displayed; they are only handed to Option.getAction so it can
	 * choose the action to send.
	 */
	private Option optionMultiMandatoryActive;
	private Option optionMultiMandatoryInActive;
	/**
	 * Line state code; a value of 1 makes modifyOption refuse any change with a toast.
	 */
	private int etatCode;

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * 
	 * @return A new instance of fragment MesOptionsDetailsFragment.
	 */
	public static MesOptionsDetailsFragment newInstance(final int sectionNumber, final Option optionParam,
			final Option optionMultiMandatoryActiveParam, final Option optionMultiMandatoryInActiveParam, final int etatCodeParam) {
		// The three options are stored as Serializable extras, so Option must stay Serializable
		// for the arguments to be saved.
		MesOptionsDetailsFragment fragment = new MesOptionsDetailsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putSerializable("object", optionParam);
		args.putSerializable("object2", optionMultiMandatoryActiveParam);
		args.putSerializable("object3", optionMultiMandatoryInActiveParam);
		args.putInt(ARG_ETAT_CODE, etatCodeParam);
		fragment.setArguments(args);
		return fragment;
	}

	public MesOptionsDetailsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, option stays null, and onCreateView then closes the activity instead
		// of drawing the screen.
		if (getArguments() != null) {
			option = (Option) getArguments().getSerializable(ARG_OBJECT);
			optionMultiMandatoryActive = (Option) getArguments().getSerializable(ARG_OBJECT_2);
			optionMultiMandatoryInActive = (Option) getArguments().getSerializable(ARG_OBJECT_3);
			etatCode = getArguments().getInt(ARG_ETAT_CODE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_mes_options_details, container, false);

		this.textViewOptionName = (TextView) this.rootView.findViewById(R.id.text_mes_options_details_option_name);
		this.textViewTel = (TextView) this.rootView.findViewById(R.id.text_mes_options_details_tel);
		this.textViewOptionName2 = (TextView) this.rootView.findViewById(R.id.text_mes_options_details_option_name_2);
		this.textViewOptionPrice = (TextView) this.rootView.findViewById(R.id.text_mes_options_details_option_price);
		this.textViewEtat = (TextView) this.rootView.findViewById(R.id.text_mes_options_details_option_etat);
		this.textViewOptionDetail1 = (TextView) this.rootView.findViewById(R.id.text_mes_options_details_detail_1);
		this.viewSeparator = this.rootView.findViewById(R.id.layout_mes_options_details_separator);
		this.textViewOptionDetail2 = (TextView) this.rootView.findViewById(R.id.text_mes_options_details_detail_2);
		this.btnSubmit = (Button) this.rootView.findViewById(R.id.btn_mes_options_details_submit);

		this.btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				modifyOption();
			}
		});

		// The session token and phone number come from stored data; if either is missing, or no
		// option was passed, the activity is finished and the views stay empty.
		this.token = CommonUtilities.getData(getActivity(), "token");
		this.tel = CommonUtilities.getData(getActivity(), "tel");
		if (this.token == null || this.tel == null || this.option == null) {
			getActivity().finish();
		} else {
			// init runs before the texts are filled, and only on the valid path, so the base class
			// is never set up for a screen that is closing.
			init(getActivity(), (ViewGroup) this.rootView, true);

			this.textViewOptionName.setText(option.label);
			this.textViewTel.setText(this.tel);
			this.textViewOptionName2.setText(option.label + " : ");
			this.textViewOptionPrice.setText(option.getPrice());

			// Only etat 1 counts as active; any other value shows the inactive text and the
			// ACTIVER button.
			if (option.etat == 1) {
				this.textViewEtat.setText("Option active");
				this.btnSubmit.setText("DÉSACTIVER");
			} else {
				this.textViewEtat.setText("Option inactive");
				this.btnSubmit.setText("ACTIVER");
			}

			// The order of these contains checks matters: a label such as "Accès Internet 4G" also
			// contains "Accès Internet", so checking "Internet 4G" first sends it to the 4G text
			// and not the 3G one.
			if (option.label.contains("Internet 4G")) {
				this.textViewOptionDetail1.setVisibility(View.GONE);
				this.viewSeparator.setVisibility(View.GONE);
				if (option.etat == 0) {
					showSecondBlocOfDetails("Attention : Pour profiter du très haut débit 4G inclus dans votre forfait mobile Modulo,"
							+ "il est nécessaire :"
							+ "\n- De posséder un smartphone compatible 4G"
							+ "\n- D’être dans une zone couverte par le réseau");
				} else {
					showSecondBlocOfDetails("Vous pouvez désactiver cette option gratuite à tout moment. "
							+ "Votre demande sera effective dans les plus brefs délais.");
				}
			} else if (option.label.contains("iPhone")) {
				this.textViewOptionDetail1.setText(option.getPrice("Gratuite"));
				if (option.etat == 0) {
					showSecondBlocOfDetails("Attention : Cette option fonctionne uniquement sur iPhone. "
							+ "Vous pouvez activer cette option à tout moment. "
							+ "Votre demande sera effective dans les plus brefs délais.");
				} else {
					showSecondBlocOfDetails("Attention : Cette option fonctionne uniquement sur iPhone. "
							+ "Vous pouvez désactiver cette option à tout moment. "
							+ "Votre demande sera effective dans les plus brefs délais.");
				}
			} else if (option.label.contains("Accès Internet")) {
				this.textViewOptionDetail1.setText(option.getPrice("Gratuite"));
				if (option.etat == 0) {
					showSecondBlocOfDetails("L’option Accès Internet (3G+/H+) est désactivée lorsque l’option Accès Internet 4G est active.");
				} else {
					showSecondBlocOfDetails("Vous bénéficiez par défaut de l’Accès Internet (3G+/H+). "
							+ "Pour profiter du très haut débit 4G, veuillez activer votre option Accès Internet 4G.");
				}
			} else if (option.label.contains("Option bloquée")) {
				this.textViewOptionDetail1.setVisibility(View.GONE);
				this.viewSeparator.setVisibility(View.GONE);
				this.btnSubmit.setVisibility(View.GONE);
				if (option.etat == 1) {
					showSecondBlocOfDetails("Vous êtes aujourd’hui titulaire de la version bloquéee du forfait mobile Modulo. Pour modifier votre seuil de blocage ou supprimer cette option, rendez-vous sur votre Espace Client web et cliquez sur “Modifier mon offre”. Votre demande sera effective le début du mois prochain.");
				} else {
					showSecondBlocOfDetails("Pour activer cette option, rendez-vous sur votre Espace Client web et cliquez sur “Modifier mon offre”. Votre demande sera effective le début du mois prochain.");
				}
			} else {
				// Any other label gets only the price line, with "Gratuite" passed to getPrice,
				// and the second detail block and its separator are hidden.
				this.textViewOptionDetail1.setText(option.getPrice("Gratuite"));

				hideSecondBlocOfDetails();
			}
		}

		return rootView;
	}

	/**
	 * Hides the separator together with the second text so that no empty divider is left on
	 * screen.
	 */
	private void hideSecondBlocOfDetails() {
		this.viewSeparator.setVisibility(View.GONE);
		this.textViewOptionDetail2.setVisibility(View.GONE);
	}

	/**
	 * A null text falls back to hiding the block, and a non-null text makes the view visible
	 * again, so the method can be called on a view that was hidden before.
	 */
	private void showSecondBlocOfDetails(final String text) {
		if (text == null) {
			hideSecondBlocOfDetails();
		} else {
			this.textViewOptionDetail2.setVisibility(View.VISIBLE);
			this.textViewOptionDetail2.setText(text);
		}
	}

	/**
	 * Runs on the submit button. When the state code is 1 it only shows a toast. Otherwise it asks
	 * the option for its action; if there is no option, or getAction returns null, it shows the
	 * generic web-service error and sends nothing.
	 */
	public void modifyOption() {
		if (this.etatCode == 1) {
			Toast.makeText(this.parentActivity, getString(R.string.actions_not_authorized), Toast.LENGTH_LONG).show();
		} else {
			String action = null;
			if (option != null) {
				action = option.getAction(optionMultiMandatoryActive, optionMultiMandatoryInActive);
			}
			if (action == null) {
				DisplayMessageUtilities.ShowWsErrorMessage(this.parentActivity);
			} else {

				// URL parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", this.token);
				params.put("msisdn", this.tel);
				params.put("modif_action", action);

				loadData(params);
			}
		}
	}

	/**
	 * Caching is turned off so that each submission reaches the server; the tag "optionSet" is
	 * what doOnPostExecuteWS matches to tell this reply apart.
	 */
	private void loadData(final Map<String, String> params) {
		executeGetWS("optionSet", false, "https://www.telecom-operator.example/pws/AppliMobile/Ws/option-set",
				new TypeToken<PrixtelWSResponse<PrixtelOptionResponse>>() {
				}.getType(), params);
	}

	/**
	 * The base class's async-task and view-ready hooks have no work to do here, so they stay
	 * empty.
	 */
	@Override
	protected Object doInBackgroundAsyncTask() {
		return null;
	}

	@Override
	protected void onViewReady(final String tag) {
	}

	@Override
	protected void doOnPostExecuteAsyncTask(final Object result) {
	}

	/**
	 * A return code of 4 shows the invalid-session message and closes the activity whatever the
	 * tag. For "optionSet", code 0 shows the success toast and goes back; a null reply or any
	 * other code shows the generic error.
	 */
	@Override
	protected void doOnPostExecuteWS(final String tag, final PrixtelWSResponse result) {
		if ((result != null) && (result.returnCode == 4)) {
			DisplayMessageUtilities.ShowInvalideSessionMessage(this.parentActivity);
			this.parentActivity.finish();
		} else if (tag.equalsIgnoreCase("optionSet")) {
			PrixtelWSResponse<PrixtelOptionResponse> responseOption = result;
			if (responseOption != null && responseOption.returnCode == 0) {
				Toast.makeText(this.parentActivity, getString(R.string.set_option_success), Toast.LENGTH_LONG).show();
				// Going back returns to the screen that opened these details.
				this.parentActivity.onBackPressed();
			} else {
				DisplayMessageUtilities.ShowWsErrorMessage(this.parentActivity);
			}
		}
	}

	@Override
	protected void doOnErrorWS(final String tag, final VolleyError error) {
		// Any network error is logged and then handled by the base class's doOnError.
		Log.i("", "error " + error);
		doOnError();
	}

	@Override
	protected void doOnFinishAll() {
	}

	/**
	 * Shows the back arrow as the home indicator while this screen is visible, and pushes an
	 * openScreen event with the stored customer id and phone number to the Tag Manager data layer.
	 */
	@Override
	public void onStart() {
		super.onStart();
		CommonUtilities.setHomeAsUpIndicator(this.parentActivity, R.drawable.ic_ab_back_holo_dark_am);
		DataLayer dataLayer = TagManager.getInstance(this.parentActivity).getDataLayer();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("event", "openScreen");
		map.put("screenName", "Mon compte / Ma ligne & options");
		map.put("loginStatus", "oui");
		map.put("userID", CommonUtilities.getData(this.parentActivity, "cid"));
		map.put("mobileNumber", CommonUtilities.getData(this.parentActivity, "tel"));

		dataLayer.push(map);
	}

	/**
	 * Puts the drawer icon back so that the screen underneath shows its usual indicator.
	 */
	@Override
	public void onStop() {
		super.onStop();
		CommonUtilities.setHomeAsUpIndicator(this.parentActivity, R.drawable.ic_drawer);
	}

}
