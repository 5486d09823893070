/*
 * Shows the customer's account details. With a stored session token it sends one request tagged
 * "infoCompte", and doOnPostExecuteWS copies the reply into four groups of labels: identity,
 * billing address, delivery address and bank details. A missing token closes the activity before
 * any request is made, and return code 4 shows the invalid-session message and closes it. Any
 * other failure, whether a bad return code, no reply or a transport error, goes to the base
 * class's doOnError. Swipe-to-refresh repeats the request with the cache off, and onStart reports
 * the screen to the Tag Manager data layer.
 */
package com.solrefen.prixtel;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.model.PrixtelInfoCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;

import java.util.HashMap;
import java.util.Map;

public class MesInfosPersonnellesFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse> {

    private View rootView;
    /**
     * Pull-to-refresh container; its listener reloads without the cache.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String token;
    /**
     * Identity labels: customer id, civility, last and first names, email and a second contact
     * number.
     */
    private TextView textIdentiteClientId, textIdentiteCivilite, textIdentiteLastName, textIdentiteFirstName, textIdentiteEmail, textIdentiteOtherContact;
    /**
     * Billing address labels; the name labels are filled from the same reply fields as the
     * identity section.
     */
    private TextView textFacturationCivilite, textFacturationLastName, textFacturationFirstName, textFacturationAd1, textFacturationAd2, textFacturationZipCode, textFacturationCity;
    /**
     * Container for the delivery address labels, made visible only when the account reports a
     * separate delivery address.
     */
    private LinearLayout layoutLivraison;
    /**
     * textLivraisonIdentique is shown in place of layoutLivraison when there is no separate
     * delivery address; the other labels fill that layout.
     */
    private TextView textLivraisonIdentique, textLivraisonCivilite, textLivraisonLastName, textLivraisonFirstName, textLivraisonSoc, textLivraisonAd1, textLivraisonAd2, textLivraisonZipCode, textLivraisonCity;
    /**
     * Bank detail labels for the holder name, IBAN and BIC.
     */
    private TextView textCoordsBancairesFullName, textCoordsBancairesIban, textCoordsBancairesBic;

    /**
     * Puts the section number under the base class's key, so the argument survives when the system
     * recreates the fragment.
     */
    public static MesInfosPersonnellesFragment newInstance(int sectionNumber) {
        MesInfosPersonnellesFragment fragment = new MesInfosPersonnellesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    public MesInfosPersonnellesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mes_infos_personnelles, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        textIdentiteClientId = (TextView) rootView.findViewById(R.id.text_mes_infos_identite_client_id);
        textIdentiteCivilite = (TextView) rootView.findViewById(R.id.text_mes_infos_identite_civility);
        textIdentiteLastName = (TextView) rootView.findViewById(R.id.text_mes_infos_identite_last_name);
        textIdentiteFirstName = (TextView) rootView.findViewById(R.id.text_mes_infos_identite_first_name);
        textIdentiteEmail = (TextView) rootView.findViewById(R.id.text_mes_infos_identite_email);
        textIdentiteOtherContact = (TextView) rootView.findViewById(R.id.text_mes_infos_identite_other_contact);

        textFacturationCivilite = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_facturation_civility);
        textFacturationLastName = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_facturation_last_name);
        textFacturationFirstName = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_facturation_first_name);
        textFacturationAd1 = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_facturation_ad1);
        textFacturationAd2 = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_facturation_complement_ad2);
        textFacturationZipCode = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_facturation_zip_code);
        textFacturationCity = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_facturation_city);

        layoutLivraison = (LinearLayout) rootView.findViewById(R.id.layout_mes_infos_adress_livraison);
        textLivraisonIdentique = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_identique);
        textLivraisonCivilite = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_civility);
        textLivraisonLastName = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_last_name);
        textLivraisonFirstName = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_first_name);
        textLivraisonSoc = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_soc);
        textLivraisonAd1 = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_ad1);
        textLivraisonAd2 = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_complement_ad2);
        textLivraisonZipCode = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_zip_code);
        textLivraisonCity = (TextView) rootView.findViewById(R.id.text_mes_infos_adress_livraison_city);

        textCoordsBancairesFullName = (TextView) rootView.findViewById(R.id.text_mes_infos_coordonne_banque_full_name);
        textCoordsBancairesIban = (TextView) rootView.findViewById(R.id.text_mes_infos_coordonne_banque_iban);
        textCoordsBancairesBic = (TextView) rootView.findViewById(R.id.text_mes_infos_coordonne_banque_bic);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.title_blue);
        // Reloads with the cache off and hides the spinner at once, without waiting for the reply.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        token = CommonUtilities.getData(getActivity(), "token");
        // With no stored token the activity is closed, and neither init nor the first load runs.
        if(token==null)
        {
            getActivity().finish();
        }
        else
        {
            // The first load passes true, so a cached reply may be used.
            init(getActivity(), (ViewGroup) rootView, true);
            loadData(true);
        }

        return rootView;
    }


    /**
     * This is the only request this fragment issues, which is why doOnPostExecuteWS never checks
     * tag.
     */
    private void loadData(boolean cacheActive)
    {
        Map<String,String> params = new HashMap<String, String>();
        params.put("token", token);
        // The cache flag is passed straight through: onCreateView passes true and the refresh
        // listener passes false.
        executeGetWS("infoCompte", cacheActive, "https://api.operateur.example/pws/PxlCommon/Common/infocompte", new TypeToken<PrixtelWSResponse<PrixtelInfoCompte>>(){}.getType(), params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports an openScreen event on each start, with the customer id and phone number read
        // from local storage.
        DataLayer dataLayer = TagManager.getInstance(parentActivity).getDataLayer();
        Map<String, Object> dataLayerDatasMap = new HashMap<String, Object>();
        dataLayerDatasMap.put("event", "openScreen");
        dataLayerDatasMap.put("screenName", "Mon compte / Mes informations personnelles");
        dataLayerDatasMap.put("loginStatus", "oui");
        dataLayerDatasMap.put("userID", CommonUtilities.getData(parentActivity, "cid"));
        dataLayerDatasMap.put("mobileNumber", CommonUtilities.getData(parentActivity, "tel"));
        dataLayer.push(dataLayerDatasMap);
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    protected void onViewReady(String tag) {

    }

    @Override
    protected Object doInBackgroundAsyncTask() {
        return null;
    }

    @Override
    protected void doOnPostExecuteAsyncTask(Object result) {

    }

    @Override
    protected void doOnPostExecuteWS(String tag, PrixtelWSResponse wsResponse) {
        // Code 4 means the session is no longer valid. The message is shown and the activity
        // closed without reading the reply's data.
        if(wsResponse!=null && wsResponse.returnCode==4)
        {
            DisplayMessageUtilities.ShowInvalideSessionMessage(parentActivity);
            parentActivity.finish();
        }
        else {

            PrixtelWSResponse<PrixtelInfoCompte> reponseInfoCompte = (PrixtelWSResponse<PrixtelInfoCompte>) wsResponse;
            // Only return code 0 fills the labels, and the reply's data is then read without a
            // null check.
            if(reponseInfoCompte!=null && reponseInfoCompte.returnCode==0)
            {
                textIdentiteClientId.setText(reponseInfoCompte.data.cid);
                // A civility of "Mr", compared ignoring case, is shown as "M"; any other value is
                // shown unchanged.
                if(reponseInfoCompte.data.civ.equalsIgnoreCase("Mr"))
                    textIdentiteCivilite.setText("M");
                else
                    textIdentiteCivilite.setText(reponseInfoCompte.data.civ);
                textIdentiteLastName.setText(reponseInfoCompte.data.nom);
                textIdentiteFirstName.setText(reponseInfoCompte.data.pre);
                // The email comes from local storage under "mail", not from this reply.
                textIdentiteEmail.setText(CommonUtilities.getData(parentActivity, "mail"));
                textIdentiteOtherContact.setText(reponseInfoCompte.data.telcontact);

                // Billing civility follows the same "Mr" to "M" rule and reuses the identity
                // fields, so the billing name always matches the identity name.
                if(reponseInfoCompte.data.civ.equalsIgnoreCase("Mr"))
                    textFacturationCivilite.setText("M");
                else
                    textFacturationCivilite.setText(reponseInfoCompte.data.civ);
                textFacturationLastName.setText(reponseInfoCompte.data.nom);
                textFacturationFirstName.setText(reponseInfoCompte.data.pre);
                textFacturationAd1.setText(reponseInfoCompte.data.ad1);
                textFacturationAd2.setText(reponseInfoCompte.data.ad2);
                textFacturationZipCode.setText(reponseInfoCompte.data.cpo);
                textFacturationCity.setText(reponseInfoCompte.data.vil);

                // has_livraison equal to 0 hides the delivery block and shows the same-address
                // label. Any other value shows the block, filled from the liv_ fields.
                if(reponseInfoCompte.data.has_livraison==0)
                {
                    layoutLivraison.setVisibility(View.GONE);
                    textLivraisonIdentique.setVisibility(View.VISIBLE);
                }
                else
                {
                    layoutLivraison.setVisibility(View.VISIBLE);
                    textLivraisonIdentique.setVisibility(View.GONE);
                    // The same "Mr" to "M" rule, applied to the delivery civility.
                    if(reponseInfoCompte.data.liv_civ.equalsIgnoreCase("Mr"))
                        textLivraisonCivilite.setText("M");
                    else
                        textLivraisonCivilite.setText(reponseInfoCompte.data.liv_civ);
                    textLivraisonLastName.setText(reponseInfoCompte.data.liv_nom);
                    textLivraisonFirstName.setText(reponseInfoCompte.data.liv_pre);
                    textLivraisonSoc.setText(reponseInfoCompte.data.liv_soc);
                    textLivraisonAd1.setText(reponseInfoCompte.data.liv_ad1);
                    textLivraisonAd2.setText(reponseInfoCompte.data.liv_ad2);
                    textLivraisonZipCode.setText(reponseInfoCompte.data.liv_cpo);
                    textLivraisonCity.setText(reponseInfoCompte.data.liv_vil);
                }

                // The holder name comes from getFullName on the reply data rather than from a
                // single field.
                textCoordsBancairesFullName.setText(reponseInfoCompte.data.getFullName());
                textCoordsBancairesIban.setText(reponseInfoCompte.data.iban);
                textCoordsBancairesBic.setText(reponseInfoCompte.data.bic);
            }
            else
            {
                // A non-zero return code or no response goes through the same handler as a transport
                // failure, so both look alike to the user.
                doOnError();
            }
        }
    }

    @Override
    protected void doOnErrorWS(String tag, VolleyError error) {
        // Transport errors share the handler used for bad return codes, so neither the tag nor the
        // Volley error is used here.
        doOnError();
    }

    @Override
    protected void doOnFinishAll() {

    }


}
