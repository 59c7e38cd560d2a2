/*
 * Shows one charge's details and a week-by-week list for its availability group. The host activity
 * calls setWeeksData with a charge pid and an availability id. It fills the form fields from the
 * charge row and the free trays and plants from the availability row. It then builds the list from
 * the group rows, merging rows that share the same pair of week values and highlighting the row
 * that matches the charge. resetAll returns everything to the state where only the info text
 * shows. The cursor field cCharge stays open between calls because the list adapter reads it each
 * time it draws a row.
 */
package de.valribex.plug_plantproduktion;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valribex.plug_plantproduktion.interfaces.OnFragmentInteractionListener;
import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WeeksFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private ListView lv;
    /**
     * Charge row for the current selection. It is kept open after setWeeksData returns because the
     * adapter's getView reads columns 6 and 9 from it, and it is closed only when the next
     * setWeeksData call replaces it.
     */
    private Cursor cCharge;
    /**
     * Reset to 0 each time the list is built; every row stores its value as text under "kum".
     */
    private Float fKum;

    public ConnectivityReceiver ConRec;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param theme {App theme}.
     * @return A new instance of fragment WeeksFragment.
     */
    public static WeeksFragment newInstance(final String theme) {
        // The theme string goes into the arguments under "THEME". onCreateView reads it from
        // there, so the fragment must be created through this factory.
        WeeksFragment fragment = new WeeksFragment();
        Bundle args = new Bundle();
        args.putString("THEME", theme);
        fragment.setArguments(args);
        return fragment;
    }

    // Mainactivity bereitstellungen
    private String[] getActId() {
        // Requires the host to be a MainActivity, otherwise this cast throws.
        return ((MainActivity) getActivity()).getActId();
    }

    /**
     * Needs the view created by onCreateView, since every step looks up views through getView().
     * Afterwards all fields are empty, the list has no adapter and is hidden, the detail block is
     * hidden and only the info text shows.
     */
    public void resetAll() {
        this.setEditText(R.id.chargennr, "");
        this.setEditText(R.id.artnr, "");
        this.setEditText(R.id.gattung, "");
        this.setEditText(R.id.variante, "");
        this.setEditText(R.id.prdhlfm, "");
        this.setEditText(R.id.artikelkbz, "");
        this.setEditText(R.id.prkw, "");
        this.setEditText(R.id.prtag, "");
        this.setEditText(R.id.prdatum, "");
        this.setEditText(R.id.lfkw, "");
        this.setEditText(R.id.lftag, "");
        this.setEditText(R.id.lfdatum, "");
        this.setEditText(R.id.chargekisten, "");
        this.setEditText(R.id.freikisten, "");
        this.setEditText(R.id.freipflanzen, "");

        //Liste
        ListView listView = (ListView) this.getView().findViewById(android.R.id.list);
        listView.setAdapter(null);
        listView.setVisibility(View.GONE);

        //RealtiveView
        ((RelativeLayout) this.getView().findViewById(R.id.weeksData)).setVisibility(View.GONE);

        //TextView Info
        ((TextView) this.getView().findViewById(R.id.info)).setVisibility(View.VISIBLE);
    }

    /**
     * setWeeksData
     *
     * @param actId [0] Pid der Charge, [1] Id der Verfügbarkeit
     */
    public void setWeeksData(final String... actId) {
        // Stays null when no availability row matches actId[1], and that null is then passed to
        // getWeeksGroup. actId must hold at least two entries.
        String groupId = null;

        TextView InfoTextView = (TextView) this.getView().findViewById(R.id.info);
        RelativeLayout RelLayout = (RelativeLayout) this.getView().findViewById(R.id.weeksData);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        // The previous charge cursor is closed before it is replaced. The new one is not closed in
        // this method because the list adapter keeps reading it.
        if (cCharge != null) cCharge.close();
        cCharge = DatabaseHelper.getInstance(getActivity()).getChargeByPid(actId[0]);

        // An unknown pid only hides the detail block; the week list below is still built.
        if (cCharge.getCount() > 0) {
            RelLayout.setVisibility(View.VISIBLE);
            cCharge.moveToFirst();

            // Daten aus dem Charge Table füllen
            this.setEditText(R.id.chargennr, cCharge.getString(2));
            this.setEditText(R.id.artnr, cCharge.getString(12));
            this.setEditText(R.id.gattung, cCharge.getString(3));
            this.setEditText(R.id.variante, cCharge.getString(4));
            this.setEditText(R.id.prdhlfm, cCharge.getString(5));
            this.setEditText(R.id.artikelkbz, cCharge.getString(13));

            // Kalenderwochen Kürzen
            if (sharedPref.getBoolean("stripKw", false)) {
                // With stripKw set, only characters 4 and 5 of the number are shown, so 202405
                // becomes "05". The value therefore needs at least six digits.
                this.setEditText(R.id.prkw, String.valueOf(cCharge.getInt(6)).substring(4, 6));
            } else {
                this.setEditText(R.id.prkw, String.valueOf(cCharge.getInt(6)));
            }

            this.setEditText(R.id.prtag, String.valueOf(cCharge.getInt(7)));
            this.setEditText(R.id.prdatum, cCharge.getString(8));

            // Kalenderwochen Kürzen
            if (sharedPref.getBoolean("stripKw", false)) {
                this.setEditText(R.id.lfkw, String.valueOf(cCharge.getInt(9)).substring(4, 6));
            } else {
                this.setEditText(R.id.lfkw, String.valueOf(cCharge.getInt(9)));
            }

            this.setEditText(R.id.lftag, String.valueOf(cCharge.getInt(10)));
            this.setEditText(R.id.lfdatum, cCharge.getString(11));
            this.setEditText(R.id.chargekisten, String.valueOf(cCharge.getInt(20)));

            // From the availability row, column 6 supplies the group id and columns 4 and 5 the
            // free plants and trays. With no matching row both fields show "---".
            Cursor cGetAvailabilityById = DatabaseHelper.getInstance(this.getActivity()).getAvailabilityById(actId[1]);
            if (cGetAvailabilityById.getCount() > 0) {
                cGetAvailabilityById.moveToFirst();

                groupId = cGetAvailabilityById.getString(6);

                Integer iPflanzen = cGetAvailabilityById.getInt(4);
                Integer iKisten = cGetAvailabilityById.getInt(5);

                this.setEditText(R.id.freipflanzen, String.valueOf(iPflanzen));
                this.setEditText(R.id.freikisten, String.valueOf(iKisten));
            } else {
                this.setEditText(R.id.freipflanzen, "---");
                this.setEditText(R.id.freikisten, "---");
            }
            cGetAvailabilityById.close();
        } else {
            RelLayout.setVisibility(View.GONE);
        }

        //-----------------------------
        // Daten Für Liste :
        //-----------------------------

        Cursor cWeeksGroup = DatabaseHelper.getInstance(this.getActivity()).getWeeksGroup(groupId);
        // An empty group shows the info text and does not touch the list view or the adapter it
        // already has.
        if (cWeeksGroup.getCount() == 0) {
            InfoTextView.setVisibility(View.VISIBLE);
        } else {
            InfoTextView.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> weeks = new ArrayList<>();
            cWeeksGroup.moveToFirst();

            fKum = 0F;

            while (!cWeeksGroup.isAfterLast()) {
                String LfkwSQL = cWeeksGroup.getString(2);
                String PrkwSQL = cWeeksGroup.getString(3);
                Boolean bAdd = true;

                // Key built from the full, unshortened values, for example "202405-202401". Its
                // presence in a map lets later rows with the same pair find that map.
                String kw = LfkwSQL + "-" + PrkwSQL;

                // Kalenderwochen Kürzen
                if (sharedPref.getBoolean("stripKw", false)) {
                    // Shortening happens after kw is built, so merging compares full values while
                    // the row shows the short ones.
                    LfkwSQL = LfkwSQL.substring(4, 6);
                    PrkwSQL = PrkwSQL.substring(4, 6);
                }

                HashMap<String, String> newWeek = new HashMap<>();

                //kw Wochenfarbe
                newWeek.put(kw, "true");

                newWeek.put("lfkw", LfkwSQL); //KW Detail 1
                newWeek.put("prkw", PrkwSQL); //KW Detail 2

                // Stk. Pro KW Summieren - Detail 2
                newWeek.put("sum", DatabaseHelper.getInstance(this.getActivity()).getTrays(cWeeksGroup.getString(1)));

                newWeek.put("kum", String.valueOf(fKum)); //Kumuliert Detail 3

                // Column 4 of the group row supplies the key and column 5 its value. The adapter
                // only displays the keys A, D, P, B, L and X, so any other key is stored but not
                // shown.
                newWeek.put(cWeeksGroup.getString(4), cWeeksGroup.getString(5)); //Produktionszeit Detail 4

                // Linear search over the rows built so far. A row with the same kw takes this
                // group row's column 4/5 pair and the new map is dropped. For example, two group
                // rows for "202405-202401" with keys A and D become one list row showing both, and
                // that row keeps the sum from the first group row.
                for (HashMap<String, String> map : weeks) {
                    String sObj = map.get(kw);
                    if (sObj != null) {
                        // Update
                        // Produktionszeit Detail 4
                        map.put(cWeeksGroup.getString(4), cWeeksGroup.getString(5));
                        bAdd = false;
                    }
                }

                if (bAdd) {
                    weeks.add(newWeek);
                }

                cWeeksGroup.moveToNext();
            }

            // Each key in the from array fills the TextView at the same index in the to array.
            SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), weeks, R.layout.weeks_list_data,
                    new String[]{"lfkw", "prkw", "A", "D", "P", "B", "L", "X", "sum"},
                    new int[]{R.id.textView0, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Compares the row's shown week texts with the charge's columns 9 and 6,
                    // shortened the same way when stripKw is set, and colours a matching row blue.
                    // The preference is read again at draw time, so the comparison uses its
                    // current value.
                    View v = super.getView(position, convertView, parent);
                    TextView txtKWLieferfrischeDetail = (TextView) v.findViewById(R.id.textView0);
                    TextView txtKWProduktionDetail = (TextView) v.findViewById(R.id.textView1);

                    String mTxtLF = txtKWLieferfrischeDetail.getText().toString();
                    String mTxtPR = txtKWProduktionDetail.getText().toString();
                    // a recycled row loses the colour of the row it showed before
                    v.setBackgroundColor(Color.TRANSPARENT);

                    // Kalenderwochen Kürzen
                    if (sharedPref.getBoolean("stripKw", false)) {
                        String LF = String.valueOf(cCharge.getInt(9)).substring(4, 6);
                        String PR = String.valueOf(cCharge.getInt(6)).substring(4, 6);
                        if (LF.equals(mTxtLF) && PR.equals(mTxtPR)) {
                            v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                        }
                    } else {
                        String LF = String.valueOf(cCharge.getInt(9));
                        String PR = String.valueOf(cCharge.getInt(6));
                        if (LF.equals(mTxtLF) && PR.equals(mTxtPR)) {
                            v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                        }
                    }
                    return v;
                }
            };

            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Keys missing from a row's map reach the binder with null data and are shown
                    // as "0" rather than blank. Returning true skips SimpleAdapter's own binding;
                    // returning false leaves views that are not TextViews to it.
                    if (view instanceof TextView) {
                        if (data != null) {
                            ((TextView) view).setText(data.toString());
                        } else {
                            ((TextView) view).setText("0");
                        }
                        return true;
                    }
                    return false;
                }
            });

            // This is the only place the list is made visible; resetAll hides it again.
            lv.setAdapter(adapter);
            lv.setVisibility(View.VISIBLE);
        }
        cWeeksGroup.close();
    }

    /**
     * Looks up the id in the fragment's view on every call, so it needs the view from onCreateView
     * and a widget with that id that is an EditText.
     */
    public void setEditText(final int zelle, final String sText) {
        EditText tCurrentEditText = (EditText) this.getView().findViewById(zelle);
        tCurrentEditText.setText(sText);
    }

    public void setInfoText() {
        // Shows the second id held by the host activity in the info text.
        String[] actId = this.getActId();
        ((TextView) this.getView().findViewById(R.id.info)).setText(actId[1]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RelativeLayout for this cast to succeed.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_weeks, container, false);

        RelativeLayout RelLayout = (RelativeLayout) view.findViewById(R.id.weeksData);
        TextView InfoTextView = (TextView) view.findViewById(R.id.info);

        // Same start state as after resetAll: info text visible, detail block hidden.
        InfoTextView.setVisibility(View.VISIBLE);
        RelLayout.setVisibility(View.GONE);

        ImageView aLogoView = (ImageView) view.findViewById(R.id.logoView);

        //ListView
        lv = (ListView) view.findViewById(android.R.id.list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Theme: Weiß oder Schwarz
        String theme = getArguments().getString("THEME");
        View headerView;
        // "0" selects the light logo, light header and the freikisten text colour; any other value
        // selects the dark variants.
        if (theme.equals("0")) {
            EditText eFreiKisten = (EditText) view.findViewById(R.id.freikisten);
            eFreiKisten.setTextColor(getResources().getColor(R.color.EditableLight));
            aLogoView.setImageResource(R.drawable.logoweiss);
            headerView = View.inflate(this.getActivity(), R.layout.weeks_list_header, null);
        } else {
            aLogoView.setImageResource(R.drawable.logoschwarz);
            headerView = View.inflate(this.getActivity(), R.layout.weeks_list_header_dark, null);
        }
        // The header is added once at creation and occupies list position 0 ahead of the adapter
        // rows.
        lv.addHeaderView(headerView);

        return view;
    }

    public void onButtonPressed(Integer action) {
        // Does nothing while detached, because onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(action);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; if it does not, the rethrown
            // exception names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
