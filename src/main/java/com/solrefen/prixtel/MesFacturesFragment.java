/*
 * Shows the invoice screen. On creation it reads the stored session token and either closes the
 * activity when there is none or starts two requests through the base class's executeGetWS: one
 * for the invoice history and one for the latest invoice of the stored line. Both replies return
 * to doOnPostExecuteWS, which tells them apart by tag. The history fills a list, whose rows open
 * the invoice PDF, and a line chart; the latest invoice fills three labels. A swipe-to-refresh or
 * a line change repeats the requests with the cache off, and analytics events go to the Tag
 * Manager data layer.
 */
package com.solrefen.prixtel;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.adapter.MesFacturesHistoriqueAdapter;
import com.solrefen.prixtel.model.Facture;
import com.solrefen.prixtel.model.PrixtelDerniereFacture;
import com.solrefen.prixtel.model.PrixtelListFactures;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;
import com.solrefen.utilis.DateUtilities;
import com.solrefen.utilis.Downloader;
import com.solrefen.utilis.StringUtilities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MesFacturesFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse>  implements CommonUtilities.OnChoixLigneSelectedListener{

    private View rootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Session token read from local storage in onCreateView. Every request sends it, and invoice
     * download URLs are built from it.
     */
    private String token;
    /**
     * Phone number of the line whose latest invoice is shown. loadData overwrites it from the
     * stored "tel" value, onChoixLigneSelected sets it and getTel returns it.
     */
    private String msisdn;
    private TextView textViewTel, textViewMonth, textViewPrice;
    private ImageView imgArrow;
    private ListView listViewHistoriqueCompte;
    private Button btnChangeLigne;
    private LineChart mChart;


    /**
     * Puts the section number under the base class's key in the argument bundle, so the value
     * survives when the system recreates the fragment.
     */
    public static MesFacturesFragment newInstance(int sectionNumber) {
        MesFacturesFragment fragment = new MesFacturesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    public MesFacturesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mes_factures, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        textViewTel = (TextView) rootView.findViewById(R.id.text_mes_factures_derniere_facture_tel);
        imgArrow = (ImageView) rootView.findViewById(R.id.img_mes_consos_arrow);
        btnChangeLigne = (Button) rootView.findViewById(R.id.btn_change_ligne);
        textViewMonth = (TextView) rootView.findViewById(R.id.text_mes_factures_derniere_facture_month);
        textViewPrice = (TextView) rootView.findViewById(R.id.text_mes_factures_derniere_facture_price);
        listViewHistoriqueCompte= (ListView)rootView.findViewById(R.id.listView);
        mChart = (LineChart)rootView.findViewById(R.id.chart1);
        mChart.setNoDataText("Données non disponibles");
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.title_blue);
        // Reloads with the cache off, then clears the spinner at once instead of waiting for the
        // replies.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Hooks the change-line button and arrow icon to the line choice dialog, with this
        // fragment as the listener that receives the chosen number.
        CommonUtilities.setChoixLigneDialog(parentActivity, btnChangeLigne, imgArrow, this);

        token = CommonUtilities.getData(getActivity(), "token");
        // Without a token no request can be made, so the hosting activity is closed. init and the
        // first load, with the cache enabled, run only when a token exists.
        if(token==null)
        {
            getActivity().finish();
        }
        else
        {
            init(getActivity(), (ViewGroup) rootView, true);
            loadData(true);
        }



        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports an openScreen event each time the fragment starts, with the customer id and
        // phone number read from local storage.
        DataLayer dataLayer = TagManager.getInstance(parentActivity).getDataLayer();
        Map<String, Object> dataLayerDatasMap = new HashMap<String, Object>();
        dataLayerDatasMap.put("event", "openScreen");
        dataLayerDatasMap.put("screenName", "Mon compte / Mes factures");
        dataLayerDatasMap.put("loginStatus", "oui");
        dataLayerDatasMap.put("userID", CommonUtilities.getData(parentActivity, "cid"));
        dataLayerDatasMap.put("mobileNumber", CommonUtilities.getData(parentActivity, "tel"));
        dataLayer.push(dataLayerDatasMap);
    }

    /**
     * Issues both requests with the given cache flag, and the history asks for 6 invoices. The
     * latest-invoice request is skipped when no phone number is stored, so in that case only the
     * "listFactures" reply arrives.
     */
    private void loadData(boolean cacheActive)
    {
        Map<String,String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("nb", "6");

        executeGetWS("listFactures",cacheActive, "https://api.operateur.example/pws/PxlCommon/Common/get-factures", new TypeToken<PrixtelWSResponse<PrixtelListFactures>>(){}.getType(), params);

        // Read again on every load, so the value stored under "tel" replaces whatever msisdn held
        // before.
        msisdn  = CommonUtilities.getData(getActivity(), "tel");

        if(msisdn!=null) {
            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("token", token);
            params2.put("msisdn", msisdn);
            executeGetWS("derniereFactures", cacheActive, "https://api.operateur.example/pws/PxlCommon/Common/getpredetail-by-tel", new TypeToken<PrixtelWSResponse<PrixtelDerniereFacture>>() {
            }.getType(), params2);
        }

    }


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

        // Return code 4 marks an invalid session for either tag: a message is shown and the
        // activity is closed before any reply data is read.
        if(wsResponse!=null && wsResponse.returnCode==4)
        {
            DisplayMessageUtilities.ShowInvalideSessionMessage(parentActivity);
            parentActivity.finish();
        }
        else {

            // Tags are compared ignoring case and match the names given to executeGetWS in
            // loadData.
            if (tag.equalsIgnoreCase("listFactures") ){

                PrixtelWSResponse<PrixtelListFactures> reponseFactures = (PrixtelWSResponse<PrixtelListFactures>) wsResponse;
                // No response or another return code shows the same message as a failed request.
                if (reponseFactures == null || reponseFactures.returnCode != 0) {
                    DisplayMessageUtilities.ShowWsErrorMessage(parentActivity);
                    return;
                }

                MesFacturesHistoriqueAdapter adapter = new MesFacturesHistoriqueAdapter(parentActivity, reponseFactures.data.items);
                listViewHistoriqueCompte.setAdapter(adapter);

                // Posted so the height is computed after the list has laid out its new rows.
                listViewHistoriqueCompte.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtilities.setListViewHeightBasedOnChildren(listViewHistoriqueCompte);
                    }
                });

                listViewHistoriqueCompte.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

                        // getting the selected invoice
                        Facture selectedItem = (Facture)adapterView.getAdapter().getItem(position);

                        // A null URL means no download link could be built, and the code falls
                        // through to the error toast below.
                        String url = CommonUtilities.getDownloadFactureURL(token, selectedItem.pdf, selectedItem.periode);
                        if(url!=null) {
                            Log.i("", "PDF URL = " + url);
                            // Ending the file name with the current time in milliseconds makes the
                            // name differ each time the same invoice is opened.
                            Downloader.showPDFUrl(getActivity(), url, "Facture-"+selectedItem.pdf+"-periode-"+selectedItem.periode+"-"+System.currentTimeMillis());


                            DataLayer dataLayer = TagManager.getInstance(parentActivity).getDataLayer();
                            Map<String, Object> dataLayerDatasMap = new HashMap<String, Object>();
                            dataLayerDatasMap.put("event", "btnMonCompteFacture");
                            dataLayerDatasMap.put("featureType", selectedItem.numero_facture);
                            // The period is reformatted from a "yyyyMM" string, such as "201503",
                            // to a short month and year.
                            dataLayerDatasMap.put("featureValue", DateUtilities.getStringDateOnNewFormat(selectedItem.periode, "yyyyMM", "MMM yyyy"));
                            dataLayerDatasMap.put("screenName", "Mon compte / Mes factures");
                            dataLayerDatasMap.put("loginStatus", "oui");
                            dataLayerDatasMap.put("userID", CommonUtilities.getData(parentActivity, "cid"));
                            dataLayerDatasMap.put("mobileNumber", CommonUtilities.getData(parentActivity, "tel"));
                            dataLayer.push(dataLayerDatasMap);


                        }
                        else
                        {
                            Toast.makeText(parentActivity, getString(R.string.ws_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                });

                // A total of "0" means the account has no invoices, so the user is told and sent
                // back instead of seeing a chart.
                if(reponseFactures.data.nb_factures_total.equalsIgnoreCase("0"))
                {
                    Toast.makeText(parentActivity, getString(R.string.error_no_factures), Toast.LENGTH_SHORT).show();
                    parentActivity.onBackPressed();
                }
                else {
                    // Fills both arrays back to front. With 3 items, item 0 goes to index 2 and
                    // item 2 to index 0, which reverses the order the service returned. Amounts
                    // are parsed with Float.valueOf, which throws on non-numeric text.
                    float[] valueMobile = new float[reponseFactures.data.items.size()];
                    String[] mMonth = new String[reponseFactures.data.items.size()];

                    for(int i=0; i<reponseFactures.data.items.size(); ++i)
                    {
                        int j =reponseFactures.data.items.size()-1-i;
                        valueMobile[j] = Float.valueOf(reponseFactures.data.items.get(i).montant_ttc);
                        // Labels are short month names with the first letter capitalized, derived
                        // from the "yyyyMM" period.
                        mMonth[j] = StringUtilities.capitalize(DateUtilities.getStringDateOnNewFormat(reponseFactures.data.items.get(i).periode, "yyyyMM", "MMM"));
                    }

                    CommonUtilities.setGrapheData(mChart, mMonth, valueMobile, getActivity());
                }
            }

            if (tag.equalsIgnoreCase("derniereFactures")) {
                PrixtelWSResponse<PrixtelDerniereFacture> reponseDerniereFacture = (PrixtelWSResponse<PrixtelDerniereFacture>) wsResponse;
                // Any other return code leaves the three labels unchanged and shows no message.
                if (reponseDerniereFacture != null && reponseDerniereFacture.returnCode == 0) {
                    textViewTel.setText(msisdn);
                    textViewMonth.setText(StringUtilities.capitalize(DateUtilities.getStringDateOnNewFormat(reponseDerniereFacture.data.periode, "yyyyMM", "MMMM yyyy")));
                    // Locale.US forces a dot as the decimal separator, so a sum of 19.5 shows as
                    // "19.50 €". An empty item list shows "Non dispo." instead of a zero amount.
                    if (reponseDerniereFacture.data.items.size() > 0)
                        textViewPrice.setText(String.format(Locale.US,"%.2f",reponseDerniereFacture.data.sommeFacture()) + " €");
                    else
                        textViewPrice.setText("Non dispo.");
                }
            }
        }
    }

    @Override
    protected void doOnErrorWS(String tag, VolleyError error) {
        // Transport failures show the same message as a bad return code in the history reply.
        DisplayMessageUtilities.ShowWsErrorMessage(parentActivity);
        Log.i("", "error "+error);
    }

    @Override
    protected void doOnFinishAll() {

    }

    @Override
    public void onChoixLigneSelected(String tel) {
        this.msisdn=tel;
        loadData(false);
    }

    @Override
    public String getTel() {
        return msisdn;
    }

}
