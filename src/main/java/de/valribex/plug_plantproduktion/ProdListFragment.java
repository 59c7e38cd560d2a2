/*
 * Shows production rows as an expandable list and lets the user filter them. Each group row comes
 * from the cursor returned by DatabaseHelper.getProdListCursor, which receives the current values
 * of seventeen filter widgets. Each group's child rows come from getProdCursorBy_Id, keyed by the
 * group's first column. The filter widgets live in a dialog view that onCreateView inflates once
 * and keeps, and every refresh reads all of them, so they must exist before any query runs.
 * Checkbox clicks write a flag back through SetOK, child clicks hand a charge to MainActivity and
 * notify the host, and preference changes can trigger a requery.
 */
package de.valribex.plug_plantproduktion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.valribex.plug_plantproduktion.custom.Const;
import de.valribex.plug_plantproduktion.interfaces.OnFragmentInteractionListener;
import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ProdListFragment extends Fragment implements View.OnClickListener ,SharedPreferences.OnSharedPreferenceChangeListener  {
    /**
     * Set in onAttach and cleared in onDetach; sendAction and onButtonPressed do nothing while it
     * is null.
     */
    private OnFragmentInteractionListener mListener;
    public ConnectivityReceiver ConRec;
    private ExpandableListView lv;
    /**
     * Built in onCreateView; each refresh swaps its group cursor through changeCursor.
     */
    private SimpleCursorTreeAdapter mAdapter;
    private AlertDialog.Builder builder;
    /**
     * Inflated once in onCreateView and reused for every opening of the dialog, so the widgets
     * keep the last filter values between openings.
     */
    private View builderView;
    /**
     * Created once from builder; both dialog buttons and the setFilter button refer to this
     * instance.
     */
    private AlertDialog filterDialog;
    /**
     * Receives focus right after the filter dialog is shown in onClick.
     */
    private LinearLayout focusLayout;
    /**
     * The von/bis spinner pairs each share one ArrayAdapter, so both spinners of a pair offer the
     * same choices.
     */
    private Spinner spLfkwvon;
    private Spinner spLfkwbis;
    private Spinner spPrkwvon;
    private Spinner spPrkwbis;
    private TextView edGatgrp;
    private TextView edVariante;
    private TextView edPrdhlfm;
    private TextView edCharge1;
    private TextView edCharge2;
    private TextView edStandort;
    private TextView edWarengrp;
    private TextView edSortiment;
    private TextView tvFilter;
    /**
     * Like the other spinners, these are reset by selecting position 0. setFilterString treats one
     * as inactive only when its text equals R.string.kein_filter.
     */
    private Spinner spArtikel,spOrder,spAbteilung,spArtikelNr,spMagrp;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires the host activity to be MainActivity; with any other host the cast throws
     * ClassCastException.
     */
    private void setCharge(String charge) {
        ((MainActivity) getActivity()).setCharge(charge);
    }

    public ProdListFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView reads the THEME argument without a null check, so the fragment must be created
     * here. A value of "0" picks the light layout, and any other string picks the dark one.
     */
    public static ProdListFragment newInstance(String theme) {
        ProdListFragment myFragment = new ProdListFragment();
        Bundle args = new Bundle();
        args.putString("THEME", theme);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Searches the fragment's own layout, not the filter dialog view. It must be called after
     * onCreateView, and id must name an EditText.
     */
    public void setEditText(int id, String text) {
        EditText et = (EditText) getView().findViewById(id);
        et.setText(text);
    }

    /**
     * Requeries with the current widget values in the same argument order used everywhere else:
     * article, production week from/to, delivery week from/to, location, order, and so on. It
     * needs onCreateView to have run, because both the widgets and mAdapter are created there.
     */
    public void updateData() {
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getProdListCursor(
                spArtikel.getSelectedItem().toString(), spPrkwvon.getSelectedItem().toString(), spPrkwbis.getSelectedItem().toString(), spLfkwvon.getSelectedItem().toString(), spLfkwbis.getSelectedItem().toString(),
                edStandort.getText().toString(),
                spOrder.getSelectedItem().toString(), edGatgrp.getText().toString(),
                edVariante.getText().toString(), edPrdhlfm.getText().toString(),
                edCharge1.getText().toString(), edCharge2.getText().toString(),
                spAbteilung.getSelectedItem().toString(), spArtikelNr.getSelectedItem().toString(), edWarengrp.getText().toString(), spMagrp.getSelectedItem().toString(), edSortiment.getText().toString());
        mAdapter.changeCursor(cursor);
    }

    /**
     * Looks up each spinner in builderView, so builderView must already be inflated. Each spinner
     * gets an adapter over a list loaded from DatabaseHelper. The spinners' initial selections
     * decide the first query in onCreateView.
     */
    public void setFilterContent() {
        spLfkwvon = (Spinner) builderView.findViewById(R.id.spLfkwvon);
        spLfkwbis = (Spinner) builderView.findViewById(R.id.spLfkwbis);
        List<String> spLfkw = DatabaseHelper.getInstance(getActivity()).getLfkw();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spLfkw);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLfkwvon.setAdapter(adapter);
        spLfkwbis.setAdapter(adapter);

        spPrkwvon = (Spinner) builderView.findViewById(R.id.spPrkwvon);
        spPrkwbis = (Spinner) builderView.findViewById(R.id.spPrkwbis);
        List<String> spPrkw = DatabaseHelper.getInstance(getActivity()).getPrkw();
        ArrayAdapter<String> adapterp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spPrkw);
        adapterp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrkwvon.setAdapter(adapterp);
        spPrkwbis.setAdapter(adapterp);

        spArtikel = (Spinner) builderView.findViewById(R.id.spArtikel);
        List<String> spArtikelList = DatabaseHelper.getInstance(getActivity()).getArtKBZ();
        ArrayAdapter<String> adapterArtikel = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spArtikelList);
        adapterArtikel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spArtikel.setAdapter(adapterArtikel);

        spArtikelNr = (Spinner) builderView.findViewById(R.id.spArtikelNr);
        List<String> spArtikelNrList = DatabaseHelper.getInstance(getActivity()).getArtnr();
        ArrayAdapter<String> adapterArtikelNr = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spArtikelNrList);
        adapterArtikelNr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spArtikelNr.setAdapter(adapterArtikelNr);

        spAbteilung = (Spinner) builderView.findViewById(R.id.spAbteilung);
        List<String> spAbteilungList = DatabaseHelper.getInstance(getActivity()).getSpAbteilungen();
        ArrayAdapter<String> adapterAbteilung = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spAbteilungList);
        adapterAbteilung.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAbteilung.setAdapter(adapterAbteilung);

        spOrder = (Spinner) builderView.findViewById(R.id.spOrder);
        List<String> spOrderList = DatabaseHelper.getInstance(getActivity()).getSpOrder();
        ArrayAdapter<String> adapterOrder = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spOrderList);
        adapterOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrder.setAdapter(adapterOrder);

        spMagrp = (Spinner) builderView.findViewById(R.id.spMagrp);
        List<String> spMagrpList = DatabaseHelper.getInstance(getActivity()).getSpMaschinengruppen();
        ArrayAdapter<String> adapterMagrp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spMagrpList);
        adapterMagrp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMagrp.setAdapter(adapterMagrp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        RelativeLayout v;
        // The comparison uses "0", the value newInstance stores for the light theme. Every other
        // value falls through to the dark layout.
        if (getArguments().getString("THEME").equals("0")) {
            v = (RelativeLayout) inflater.inflate(R.layout.fragment_prodlist, container, false);
        } else {
            v = (RelativeLayout) inflater.inflate(R.layout.fragment_prodlist_dark, container, false);
        }

        // Header label for the column bound to R.id.artnr. It is relabelled below depending on the
        // switchArtnr preference.
        final TextView tv = (TextView) v.findViewById(R.id.txt_artnr);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Lets onSharedPreferenceChanged requery when a sort-related key changes. The matching
        // unregister happens in onDetach.
        prefs.registerOnSharedPreferenceChangeListener(this);

        lv = (ExpandableListView) v.findViewById(android.R.id.list);
        // Single choice mode is what lets setItemChecked in the child click listener highlight
        // exactly one row.
        lv.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

        builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the AlertDialog supplies its container when setView is
        // applied below.
        builderView = inflater.inflate(R.layout.filter_dialog, null);
        focusLayout = (LinearLayout) builderView.findViewById(R.id.focusLayout);
        // Must run before any getProdListCursor call below, since those calls read the spinners'
        // selected items.
        setFilterContent();


        // Hint for the charge fields
        String editPrefix = prefs.getString("edit_prefix", "");

        // set filter objects
        edCharge1 = (EditText) builderView.findViewById(R.id.edCharge1);
        // Both charge fields get the phone input class, which gives a numeric-style keypad while
        // still storing plain text. Each also shows the edit_prefix preference as its hint.
        edCharge2 = (EditText) builderView.findViewById(R.id.edCharge2);
        edCharge1.setRawInputType(InputType.TYPE_CLASS_PHONE);
        edCharge2.setRawInputType(InputType.TYPE_CLASS_PHONE);
        edCharge1.setHint(editPrefix);
        edCharge2.setHint(editPrefix);
        // The text filters are EditTexts stored in TextView fields; only getText and setText are
        // used on them.
        edStandort = (EditText) builderView.findViewById(R.id.edStandort);
        edGatgrp = (EditText) builderView.findViewById(R.id.edGatgrp);
        edVariante = (EditText) builderView.findViewById(R.id.edVariante);
        edPrdhlfm = (EditText) builderView.findViewById(R.id.edPrdhlfm);
        edWarengrp = (EditText) builderView.findViewById(R.id.edWarengrp);
        edSortiment = (EditText) builderView.findViewById(R.id.edSortiment);

        // Set Filter Content
        builder.setView(builderView)
                .setPositiveButton(R.string.filtern, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Refreshes the summary text first, then requeries with the values just
                        // entered, then closes the dialog.
                        setFilterString();
                        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getProdListCursor(
                                spArtikel.getSelectedItem().toString(), spPrkwvon.getSelectedItem().toString(), spPrkwbis.getSelectedItem().toString(), spLfkwvon.getSelectedItem().toString(), spLfkwbis.getSelectedItem().toString(),
                                edStandort.getText().toString(), spOrder.getSelectedItem().toString(), edGatgrp.getText().toString(), edVariante.getText().toString(),
                                edPrdhlfm.getText().toString(), edCharge1.getText().toString(), edCharge2.getText().toString(), spAbteilung.getSelectedItem().toString(), spArtikelNr.getSelectedItem().toString(),
                                edWarengrp.getText().toString(), spMagrp.getSelectedItem().toString(), edSortiment.getText().toString());
                        mAdapter.changeCursor(cursor);
                        dialog.cancel();
                        filterDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.filter_zuruecksetzen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Resets all seventeen filter widgets: spinners to position 0 and text
                        // fields to empty. It then requeries with those defaults and closes the
                        // dialog, the same steps resetFilter performs.
                        spArtikel.setSelection(0);
                        spLfkwvon.setSelection(0);
                        spLfkwbis.setSelection(0);
                        spPrkwvon.setSelection(0);
                        spPrkwbis.setSelection(0);
                        edStandort.setText("");
                        spOrder.setSelection(0);
                        edGatgrp.setText("");
                        edVariante.setText("");
                        edPrdhlfm.setText("");
                        edWarengrp.setText("");
                        edSortiment.setText("");
                        spAbteilung.setSelection(0);
                        spArtikelNr.setSelection(0);
                        edCharge1.setText("");
                        edCharge2.setText("");
                        spMagrp.setSelection(0);
                        setFilterString();


                        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getProdListCursor(
                                spArtikel.getSelectedItem().toString(), spPrkwvon.getSelectedItem().toString(), spPrkwbis.getSelectedItem().toString(), spLfkwvon.getSelectedItem().toString(), spLfkwbis.getSelectedItem().toString(),
                                edStandort.getText().toString(),
                                spOrder.getSelectedItem().toString(), edGatgrp.getText().toString(),
                                edVariante.getText().toString(), edPrdhlfm.getText().toString(),
                                edCharge1.getText().toString(), edCharge2.getText().toString(),
                                spAbteilung.getSelectedItem().toString(), spArtikelNr.getSelectedItem().toString(), edWarengrp.getText().toString(), spMagrp.getSelectedItem().toString(), edSortiment.getText().toString());
                        mAdapter.changeCursor(cursor);


                        dialog.cancel();
                        filterDialog.dismiss();
                    }
                });
        // Built once here. Later calls to show reuse it, together with its widget state.
        filterDialog = builder.create();
        filterDialog.setTitle("Filter");

        // Filter Button und Anzeige
        Button btsetFilter = (Button) v.findViewById(R.id.setFilter);
        Button btreset = (Button) v.findViewById(R.id.resetFilter);
        tvFilter = (TextView) v.findViewById(R.id.tvFilter);
        // Fills tvFilter before the first query, so the initial list and its summary agree.
        setFilterString();

        // Both buttons go through this fragment's onClick, which switches on the view id.
        btsetFilter.setOnClickListener(this);
        btreset.setOnClickListener(this);

        // Initial group cursor, using whatever the spinners select right after setFilterContent
        // and the empty text fields.
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getProdListCursor(
                spArtikel.getSelectedItem().toString(), spPrkwvon.getSelectedItem().toString(), spPrkwbis.getSelectedItem().toString(), spLfkwvon.getSelectedItem().toString(), spLfkwbis.getSelectedItem().toString(),
                edStandort.getText().toString(), spOrder.getSelectedItem().toString(), edGatgrp.getText().toString(),
                edVariante.getText().toString(), edPrdhlfm.getText().toString(),
                edCharge1.getText().toString(), edCharge2.getText().toString(),
                spAbteilung.getSelectedItem().toString(), spArtikelNr.getSelectedItem().toString(), edWarengrp.getText().toString(), spMagrp.getSelectedItem().toString(), edSortiment.getText().toString());


        String[] groupFrom;
        int[] groupTo;
        // The switchArtnr preference only changes what the sixth column shows. With it on,
        // PRDHLFNR is bound to R.id.artnr and the header reads prdhlfnr. With it off, ARTNR is
        // bound there and the header reads artnr. Both arrays hold ten names that map position by
        // position onto groupTo, for example LFTAG to textView8. The choice is made only here,
        // which is why onSharedPreferenceChanged only shows a toast for this key.
        if (prefs.getBoolean("switchArtnr", false)) {
            groupFrom = new String[]{"OK", "STANDORT", "CHARGENNR", "GATGRP", "LFTAG", "PRDHLFNR", "ARTKBZ", "FORM",
                    "TRAYANZAHL", "FREIETRAYS",};
            groupTo = new int[]{R.id.mark, R.id.textView0, R.id.textView1, R.id.textView2,
                    R.id.textView8, R.id.artnr, R.id.textView4, R.id.textView5, R.id.textView6,
                    R.id.textView7};
            tv.setText(getActivity().getResources().getString(R.string.prdhlfnr));
        } else {
            groupFrom = new String[]{"OK", "STANDORT", "CHARGENNR", "GATGRP", "LFTAG", "ARTNR", "ARTKBZ", "FORM",
                    "TRAYANZAHL", "FREIETRAYS",};
            groupTo = new int[]{R.id.mark, R.id.textView0, R.id.textView1, R.id.textView2,
                    R.id.textView8, R.id.artnr, R.id.textView4, R.id.textView5, R.id.textView6,
                    R.id.textView7};
            tv.setText(getActivity().getResources().getString(R.string.artnr));
        }

        // Seven child columns map position by position onto seven child view ids.
        String[] childFrom = new String[]{"PRKW", "PRTAG", "ORDERNR", "LFKW", "LFTAG", "PRDHLFNR", "MENGE"};
        int[] childTo = new int[]{R.id.cprkw, R.id.cprtag, R.id.cordernr, R.id.clfkw, R.id.clftag, R.id.cprdhlfnr, R.id.cmenge};

        mAdapter = new SimpleCursorTreeAdapter(getActivity(), cursor, R.layout.prodlist_group,
                groupFrom, groupTo, R.layout.prodlist_child, childFrom, childTo) {
            @Override
            protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
                // Runs the default column binding first, then overrides the row background. An OK
                // value of "J" gives green; null or any other value gives white.
                super.bindGroupView(view, context, cursor, isExpanded);
                String ok = cursor.getString(cursor.getColumnIndex("OK"));
                if (ok != null && ok.equals("J")) {
                    view.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    view.setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            }

            @Override
            protected Cursor getChildrenCursor(Cursor groupCursor) {
                // Uses column 0 of the group row as the key for the child query. The group query
                // must therefore return that key as its first column.
                return DatabaseHelper.getInstance(getActivity()).getProdCursorBy_Id(groupCursor.getInt(0));
            }
        };

        // Only the R.id.mark checkbox gets custom binding. Returning false for every other view
        // lets SimpleCursorTreeAdapter set their text itself.
        mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                switch (view.getId()) {
                    case R.id.mark:
                        CheckBox c = (CheckBox) view;
                        c.setVisibility(View.VISIBLE);
                        c.setText("");
                        // The row key from column 0 is kept in the tag, so onClick can pass it to
                        // SetOK without another lookup.
                        c.setTag(cursor.getInt(0));
                        c.setOnClickListener(ProdListFragment.this);
                        // Both branches set the checked state explicitly, so a recycled checkbox
                        // never keeps the state of the row it showed before.
                        String ok = cursor.getString(cursor.getColumnIndex("OK"));
                        if (ok != null && ok.equals("J")) {
                            c.setChecked(true);
                        } else {
                            c.setChecked(false);
                        }
                        return true;
                }
                return false;
            }
        });

        lv.setAdapter(mAdapter);
        lv.setVisibility(View.VISIBLE);

        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Column 2 of the child row is passed on as the charge. setCharge runs before the
                // two actions, so the activity already holds the charge when it handles RESET_UI
                // and then UPDATE_DATA_FROM_PRODLIST.
                Cursor child = mAdapter.getChild(groupPosition, childPosition);
                String charge = child.getString(2);
                setCharge(charge);
                sendAction(Const.RESET_UI);
                sendAction(Const.UPDATE_DATA_FROM_PRODLIST);

                // Converts the group/child pair into a flat list position to mark the clicked row.
                // Returning false leaves the click unconsumed.
                parent.setItemChecked(
                        parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)),
                        true);
                return false;
            }
        });

        // keep only one group expanded at a time
        lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group so it can be collapsed. For example, expanding
            // group 2 and then group 5 collapses 2 and stores 5. Expanding the same group again
            // skips the collapse.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup) {
                    lv.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });

        return v;
    }

    /**
     * Forwards an action to the host listener, exactly as sendAction does, and does nothing while
     * detached.
     */
    public void onButtonPressed(Integer action) {
        if (mListener != null) {
            mListener.onFragmentInteraction(action);
        }
    }

    public void sendAction(Integer action) {
        if (mListener != null) {
            mListener.onFragmentInteraction(action);
        }
    }

    /**
     * Enforces that the host implements OnFragmentInteractionListener by rethrowing the cast
     * failure with a readable message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Removes the preference listener registered in onCreateView so no requery runs after
        // detaching. mListener is cleared so later sendAction calls do nothing.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Handles three sources, then always requeries and refreshes the summary, so a checkbox
        // change is reflected in the row colour right away.
        switch (v.getId()) {
            case R.id.mark:
                CheckBox c = (CheckBox) v;
                // The flag follows the checkbox state after the click. For example, checking the
                // box on a row whose tag is 12 calls SetOK(12, "J"), and unchecking it calls
                // SetOK(12, "N").
                String flag = "N";
                if (c.isChecked()) {
                    flag = "J";
                }
                Integer id = (Integer) c.getTag();
                DatabaseHelper.getInstance(getActivity()).SetOK(id, flag);
                break;
            // Shows the dialog and moves focus onto focusLayout. The requery after the switch then
            // runs with the unchanged filter values.
            case R.id.setFilter:
                filterDialog.show();
                focusLayout.requestFocus();
                break;
            // Same reset steps as the dialog's negative button, but there is no dialog to close
            // here.
            case R.id.resetFilter:
                spArtikel.setSelection(0);
                spLfkwvon.setSelection(0);
                spLfkwbis.setSelection(0);
                spPrkwvon.setSelection(0);
                spPrkwbis.setSelection(0);
                edStandort.setText("");
                spOrder.setSelection(0);
                spAbteilung.setSelection(0);
                spArtikelNr.setSelection(0);
                edCharge1.setText("");
                edCharge2.setText("");
                spMagrp.setSelection(0);
                edGatgrp.setText("");
                edVariante.setText("");
                edPrdhlfm.setText("");
                edWarengrp.setText("");
                edSortiment.setText("");
                break;
        }
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getProdListCursor(
                spArtikel.getSelectedItem().toString(), spPrkwvon.getSelectedItem().toString(), spPrkwbis.getSelectedItem().toString(), spLfkwvon.getSelectedItem().toString(), spLfkwbis.getSelectedItem().toString(),
                edStandort.getText().toString(), spOrder.getSelectedItem().toString(), edGatgrp.getText().toString(), edVariante.getText().toString(), edPrdhlfm.getText().toString(), edCharge1.getText().toString(), edCharge2.getText().toString(), spAbteilung.getSelectedItem().toString(), spArtikelNr.getSelectedItem().toString(),
                edWarengrp.getText().toString(), spMagrp.getSelectedItem().toString(), edSortiment.getText().toString());
        mAdapter.changeCursor(cursor);
        setFilterString();
    }

    /**
     * Public reset for callers outside the fragment. It clears every filter, requeries and
     * refreshes the summary, and it needs onCreateView to have run.
     */
    public void resetFilter() {
        spArtikel.setSelection(0);
        spLfkwvon.setSelection(0);
        spLfkwbis.setSelection(0);
        spPrkwvon.setSelection(0);
        spPrkwbis.setSelection(0);
        edStandort.setText("");
        spOrder.setSelection(0);
        spAbteilung.setSelection(0);
        spArtikelNr.setSelection(0);
        edCharge1.setText("");
        edCharge2.setText("");
        spMagrp.setSelection(0);
        edGatgrp.setText("");
        edVariante.setText("");
        edPrdhlfm.setText("");
        edWarengrp.setText("");
        edSortiment.setText("");

        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getProdListCursor(
                spArtikel.getSelectedItem().toString(), spPrkwvon.getSelectedItem().toString(), spPrkwbis.getSelectedItem().toString(), spLfkwvon.getSelectedItem().toString(), spLfkwbis.getSelectedItem().toString(),
                edStandort.getText().toString(), spOrder.getSelectedItem().toString(), edGatgrp.getText().toString(), edVariante.getText().toString(), edPrdhlfm.getText().toString(), edCharge1.getText().toString(), edCharge2.getText().toString(), spAbteilung.getSelectedItem().toString(), spArtikelNr.getSelectedItem().toString(),
                edWarengrp.getText().toString(), spMagrp.getSelectedItem().toString(), edSortiment.getText().toString());
        mAdapter.changeCursor(cursor);
        setFilterString();
    }

    public void resetAll() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The check uses contains rather than equality, so any key holding that substring
        // requeries with the current filters. Key may be null, hence the guard.
        if (key != null && key.contains("prodlistorder")) {
            Cursor cursor = DatabaseHelper.getInstance(getActivity()).getProdListCursor(
                    spArtikel.getSelectedItem().toString(), spPrkwvon.getSelectedItem().toString(), spPrkwbis.getSelectedItem().toString(), spLfkwvon.getSelectedItem().toString(), spLfkwbis.getSelectedItem().toString(),
                    edStandort.getText().toString(), spOrder.getSelectedItem().toString(),
                    edGatgrp.getText().toString(), edVariante.getText().toString(),
                    edPrdhlfm.getText().toString(), edCharge1.getText().toString(),
                    edCharge2.getText().toString(), spAbteilung.getSelectedItem().toString(), spArtikelNr.getSelectedItem().toString(), edWarengrp.getText().toString(),
                    spMagrp.getSelectedItem().toString(), edSortiment.getText().toString());
            mAdapter.changeCursor(cursor);
            setFilterString();
        }
        // The group column mapping is fixed when onCreateView builds the adapter, so this
        // preference only shows a notice instead of rebinding.
        if (key != null && key.contains("switchArtnr")) {
            Toast.makeText(getActivity(), "Diese Änderung wird erst nach neustart der APP wirksam", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the active-filter summary shown in tvFilter. A spinner counts as active when its text
     * differs from R.string.kein_filter, and a text field counts when it is non-empty. Each active
     * filter adds "label: value " in the fixed order below, not the order the user set them. For
     * example, a location of A3 and a lower charge of 100 give the standort label with A3,
     * followed by the charge_groesser label with 100.
     */
    private void setFilterString() {
        String filter = "";
        if (!spArtikel.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.artikelkbz) + ": " + spArtikel.getSelectedItem().toString() + " ";
        if (!edStandort.getText().toString().isEmpty())
            filter += getResources().getString(R.string.standort) + ": " + edStandort.getText().toString() + " ";
        if (!spOrder.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.ordernr) + ": " + spOrder.getSelectedItem().toString() + " ";
        if (!edGatgrp.getText().toString().isEmpty())
            filter += getResources().getString(R.string.gatgrp) + ": " + edGatgrp.getText().toString() + " ";

        if (!edVariante.getText().toString().isEmpty())
            filter += getResources().getString(R.string.variante) + ": " + edVariante.getText().toString() + " ";
        if (!edPrdhlfm.getText().toString().isEmpty())
            filter += getResources().getString(R.string.prdhlfm) + ": " + edPrdhlfm.getText().toString() + " ";
        if (!edSortiment.getText().toString().isEmpty())
            filter += getResources().getString(R.string.sortiment) + ": " + edSortiment.getText().toString() + " ";
        if (!edWarengrp.getText().toString().isEmpty())
            filter += getResources().getString(R.string.warengrp) + ": " + edWarengrp.getText().toString() + " ";
        if (!spAbteilung.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.abteilung) + ": " + spAbteilung.getSelectedItem().toString() + " ";
        if (!spArtikelNr.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.artnr) + ": " + spArtikelNr.getSelectedItem().toString() + " ";
        if (!edCharge1.getText().toString().isEmpty())
            filter += getResources().getString(R.string.charge_groesser) + ": " + edCharge1.getText().toString() + " ";
        if (!edCharge2.getText().toString().isEmpty())
            filter += getResources().getString(R.string.charge_kleiner) + ": " + edCharge2.getText().toString() + " ";
        if (!spPrkwvon.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.prkw_von) + ": " + spPrkwvon.getSelectedItem().toString() + " ";
        if (!spPrkwbis.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.prkw_bis) + ": " + spPrkwbis.getSelectedItem().toString() + " ";
        if (!spLfkwvon.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.lfkw_von) + ": " + spLfkwvon.getSelectedItem().toString() + " ";
        if (!spLfkwbis.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.lfkw_bis) + ": " + spLfkwbis.getSelectedItem().toString() + " ";
        if (!spMagrp.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            filter += getResources().getString(R.string.magrp) + ": " + spMagrp.getSelectedItem().toString() + " ";

        // When nothing is active, the kein_filter text itself is shown after the heading.
        if (filter.isEmpty()) {
            filter = getResources().getString(R.string.kein_filter);
        }
        // Only the heading is passed through Html.fromHtml to make it bold. TextUtils.concat keeps
        // that span while appending the plain filter text.
        Spanned text = Html.fromHtml("<b>" + getResources().getString(R.string.aktive_filter) + "</b> ");

        tvFilter.setText(TextUtils.concat(text, filter));
    }
}
