/*
 * Shows production activities as a two-level expandable list with a totals row, and lets the user
 * narrow it through a filter dialog of spinners and text fields. onCreate inflates the dialog view
 * once, fills its spinners from DatabaseHelper and keeps every filter widget in a field.
 * GetTableCursor, the adapter's getChildrenCursor and setFilterString all read those same widgets,
 * so they must be bound before any query or label update. Each filter change, whether made through
 * the dialog buttons or the reset button, runs the same sequence: query a new group cursor, hand
 * it to mAdapter, refresh the filter label and recompute the totals.
 */
package de.valribex.plug_plantproduktion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.util.List;

/**
 * Implements View.OnClickListener for the two buttons in the main layout; the dialog buttons use
 * their own anonymous listeners.
 */
public class TableActivity extends Activity implements View.OnClickListener {

    /**
     * Found under android.R.id.list in activity_table and set to single choice in onCreate.
     */
    private ExpandableListView lv;
    private TextView tvFilter;
    /**
     * Created once in onCreate from builder and reused for every show, so the filter widgets keep
     * their values between openings.
     */
    private AlertDialog filterDialog;
    private android.app.AlertDialog.Builder builder;
    private LinearLayout focusLayout;
    private View builderView;
    /**
     * These live inside builderView, not the activity layout, so they stay reachable while the
     * dialog is hidden.
     */
    private Spinner spStatus, spTaetigkeiten, spArt, spArtikel, spTaetDatum, spPrkw, spLfkw, spMagrp, spTaetwoche;
    /**
     * Declared as TextView but assigned EditText instances in onCreate; an empty text means the
     * field does not filter.
     */
    private TextView edStandort, edGatgrp, edVariante, edPrdhlfm, edWarengrp, edSortiment, edArtikelnr, edCharge;
    private String taetigkeiten;
    /**
     * Holds the current group cursor, which each filter action swaps through changeCursor.
     */
    private SimpleCursorTreeAdapter mAdapter;

    //Bestehende Activity übernimmt den neuen Intent
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent; the theme read from the
        // extras in onCreate is not re-applied.
        super.onNewIntent(intent);
        // Neuen Intent an die Activity weiterleiten.
        setIntent(intent);
    }

    //Holt den entsprechenden Cursor der Table mit Filterparametern
    private Cursor GetTableCursor() {

        //Spinner auslesen
        String stStatus = spStatus.getSelectedItem().toString();
        // Reads the text of every spinner selection and every text field and passes all 17 values
        // to DatabaseHelper in one call. The spinners need an adapter and a selection before this
        // runs, or getSelectedItem returns null and toString fails.
        String stTaetigkeit = spTaetigkeiten.getSelectedItem().toString();
        String stART = spArt.getSelectedItem().toString();
        String stARTKBZ = spArtikel.getSelectedItem().toString();
        String stTaetDat = spTaetDatum.getSelectedItem().toString();
        String stPRKW = spPrkw.getSelectedItem().toString();
        String stLFKW = spLfkw.getSelectedItem().toString();
        String stStandort = edStandort.getText().toString();
        String stGatgrp = edGatgrp.getText().toString();
        String stVariante = edVariante.getText().toString();
        String stPrdHlfm = edPrdhlfm.getText().toString();
        String stWarenGrp = edWarengrp.getText().toString();
        String stMaGrp = spMagrp.getSelectedItem().toString();
        String stSortiment = edSortiment.getText().toString();
        String stArtNr = edArtikelnr.getText().toString();
        String stCharge = edCharge.getText().toString();
        String stTaetWoche = spTaetwoche.getSelectedItem().toString();

        // The caller owns the returned cursor: setSumContent closes its own, and the others are
        // handed to mAdapter.
        Cursor cursor = DatabaseHelper.getInstance(getBaseContext()).getTableCursor(stStatus, stTaetigkeit, stART, stARTKBZ, stTaetDat, stPRKW, stLFKW, stStandort, stGatgrp, stVariante, stPrdHlfm, stWarenGrp, stMaGrp, stSortiment, stArtNr, stCharge, stTaetWoche);
        return cursor;
    }

    //Holt die Daten für die Summenzeile
    public void setSumContent() {
        // Runs its own query with the same filters instead of walking the adapter's cursor, so
        // moving this cursor to the end cannot disturb the list; it is closed at the end of the
        // method.
        Cursor sumCursor = GetTableCursor();
        TextView tvMenge = (TextView) findViewById(R.id.sum_menge);
        TextView tvPlan = (TextView) findViewById(R.id.sum_plan);
        TextView tvIst = (TextView) findViewById(R.id.sum_ist);
        // The sums start at 0, so an empty result shows 0 for the quantity and a zero elapsed time
        // for both time fields.
        Integer intMenge = 0, intPlan = 0, intIst = 0;

        while (sumCursor.moveToNext()) {
            // getColumnIndex returns -1 when a column is missing, and getInt(-1) throws, so the
            // query must return MENGE, PLAN and IST.
            intMenge += sumCursor.getInt(sumCursor.getColumnIndex("MENGE"));
            intPlan += sumCursor.getInt(sumCursor.getColumnIndex("PLAN"));
            intIst += sumCursor.getInt(sumCursor.getColumnIndex("IST"));
        }
        tvMenge.setText(String.valueOf(intMenge));
        // PLAN and IST are summed as seconds. For example, 600 and 3125 add up to 3725, which
        // formatElapsedTime shows as 1:02:05; a total below an hour, such as 90, shows as 01:30.
        tvPlan.setText(DateUtils.formatElapsedTime(intPlan));
        tvIst.setText(DateUtils.formatElapsedTime(intIst));
        sumCursor.close();
    }

    //Befüllt alle Spinner für den AlertDialog mit Daten
    public void setFilterContent() {
        // Every spinner follows the same pattern: find it in builderView, load its list from
        // DatabaseHelper, and wrap the list in an ArrayAdapter with the platform's simple spinner
        // layouts. The list order decides what position 0 holds, and both reset paths select
        // position 0.
        spStatus = (Spinner) builderView.findViewById(R.id.spStatus);
        List<String> listStatus = DatabaseHelper.getInstance(getBaseContext()).getSpStatus();
        ArrayAdapter<String> dataAdapterStatus = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listStatus);
        dataAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(dataAdapterStatus);

        spTaetigkeiten = (Spinner) builderView.findViewById(R.id.spTaetigkeit);
        List<String> listTaet = DatabaseHelper.getInstance(getBaseContext()).getSpTaetigkeiten();
        ArrayAdapter<String> dataAdapterTaet = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listTaet);
        dataAdapterTaet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTaetigkeiten.setAdapter(dataAdapterTaet);

        // spArt is only looked up here; no list is assigned to it in this method.
        spArt = (Spinner) builderView.findViewById(R.id.spArt);

        spArtikel = (Spinner) builderView.findViewById(R.id.spArtikel);
        List<String> listArtikel = DatabaseHelper.getInstance(getBaseContext()).getArtnrWorklist();
        ArrayAdapter<String> dataAdapterArtikel = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listArtikel);
        dataAdapterArtikel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spArtikel.setAdapter(dataAdapterArtikel);

        spTaetDatum = (Spinner) builderView.findViewById(R.id.spTaetdatum);
        List<String> listTaetdat = DatabaseHelper.getInstance(getBaseContext()).getTaetdatumWorklist();
        ArrayAdapter<String> dataAdapterTaetDat = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listTaetdat);
        dataAdapterTaetDat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTaetDatum.setAdapter(dataAdapterTaetDat);

        spTaetwoche = (Spinner) builderView.findViewById(R.id.spTaetwoche);
        List<String> listTaetWoche = DatabaseHelper.getInstance(getBaseContext()).getTaetWochen();
        ArrayAdapter<String> dataAdapterTaetWoche = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listTaetWoche);
        dataAdapterTaetWoche.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTaetwoche.setAdapter(dataAdapterTaetWoche);

        spPrkw = (Spinner) builderView.findViewById(R.id.spPrkw);
        List<String> listPrkw = DatabaseHelper.getInstance(getBaseContext()).getPrkwWorklist();
        ArrayAdapter<String> dataAdapterPrkw = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listPrkw);
        dataAdapterPrkw.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrkw.setAdapter(dataAdapterPrkw);

        spLfkw = (Spinner) builderView.findViewById(R.id.spLfkw);
        List<String> listLfkw = DatabaseHelper.getInstance(getBaseContext()).getLfkwWorklist();
        ArrayAdapter<String> dataAdapterLfkw = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listLfkw);
        dataAdapterLfkw.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLfkw.setAdapter(dataAdapterLfkw);

        // The machine-group list comes from getSpMaschinengruppenArbeitsliste, not from a
        // ...Worklist method like most of the others.
        spMagrp = (Spinner) builderView.findViewById(R.id.spMagrp);
        List<String> listMagrp = DatabaseHelper.getInstance(getBaseContext()).getSpMaschinengruppenArbeitsliste();
        ArrayAdapter<String> dataAdapterMagrp = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listMagrp);
        dataAdapterMagrp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMagrp.setAdapter(dataAdapterMagrp);

    }

    /**
     * Startup order matters. The theme comes before setContentView, the dialog widgets and their
     * spinner contents come before the first query, and mAdapter is created before any button can
     * trigger changeCursor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme value of "0" selects the light theme, and any other value or no value selects
        // AppBaseTheme. getExtras() must not be null here, so the starting intent has to carry
        // extras.
        String theme = this.getIntent().getExtras().getString("theme");
        if (theme != null) {
            if (theme.equals("0"))
                setTheme(R.style.AppBaseThemeLight);
            else
                setTheme(R.style.AppBaseTheme);
        }
        else setTheme(R.style.AppBaseTheme);
        // setTheme was called earlier so that it applies to the views inflated here.
        setContentView(R.layout.activity_table);
        lv = (ExpandableListView) findViewById(android.R.id.list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder = new AlertDialog.Builder(this);
        // Inflated with no parent because the view is handed to the dialog through setView, not
        // attached to the activity layout.
        builderView = inflater.inflate(R.layout.filter_dialog_table, null);
        //Layout, das beim Anzeigen des Dialogs den Focus erhält
        focusLayout = (LinearLayout) builderView.findViewById(R.id.focusLayout);
        //Texte
        edStandort = (EditText) builderView.findViewById(R.id.edStandort);
        edArtikelnr = (EditText) builderView.findViewById(R.id.edArtikelnr);
        edCharge = (EditText) builderView.findViewById(R.id.edCharge);
        edGatgrp = (EditText) builderView.findViewById(R.id.edGatgrp);
        edVariante = (EditText) builderView.findViewById(R.id.edVariante);
        edPrdhlfm = (EditText) builderView.findViewById(R.id.edPrdhlfm);
        edWarengrp = (EditText) builderView.findViewById(R.id.edWarengrp);
        edSortiment = (EditText) builderView.findViewById(R.id.edSortiment);


        // Must run before the first setFilterString or GetTableCursor, because both call
        // getSelectedItem on these spinners.
        setFilterContent();

        //Dialog Einstellungen
        builder.setView(builderView)
                .setPositiveButton(R.string.filtern, new DialogInterface.OnClickListener() {
                    // Updates the label first, then swaps in a new group cursor built from the
                    // dialog's current values, then recomputes the totals from a second query with
                    // the same values.
                    public void onClick(DialogInterface dialog, int id) {
                        // Filterung der Liste
                        setFilterString();
                        Cursor tableCursor = GetTableCursor();
                        mAdapter.changeCursor(tableCursor);
                        setSumContent();
                        dialog.cancel();
                        filterDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.filter_zuruecksetzen, new DialogInterface.OnClickListener() {
                    // Clears every text field and sets every spinner to position 0, then runs the
                    // same refresh as the filter button. The label only hides a spinner when its
                    // selected text equals R.string.kein_filter.
                    public void onClick(DialogInterface dialog, int id) {
                        // Filter zurücksetzen und Liste neu laden
                        spStatus.setSelection(0);
                        spArt.setSelection(0);
                        spArtikel.setSelection(0);
                        spTaetDatum.setSelection(0);
                        spLfkw.setSelection(0);
                        spPrkw.setSelection(0);
                        edStandort.setText("");
                        edArtikelnr.setText("");
                        edCharge.setText("");
                        spTaetigkeiten.setSelection(0);
                        edGatgrp.setText("");
                        edVariante.setText("");
                        edPrdhlfm.setText("");
                        edWarengrp.setText("");
                        spMagrp.setSelection(0);
                        edSortiment.setText("");
                        spTaetwoche.setSelection(0);
                        setFilterString();
                        Cursor tableCursor = GetTableCursor();
                        mAdapter.changeCursor(tableCursor);
                        setSumContent();
                        dialog.cancel();
                        filterDialog.dismiss();
                    }
                });
        // The title is set on the created dialog, not on the builder.
        filterDialog = builder.create();
        filterDialog.setTitle("Filter");
        // Both buttons are in activity_table, not in the dialog, and onClick tells them apart by
        // id.
        Button btnFilter = (Button) findViewById(R.id.setFilter);
        Button btnFilterReset = (Button) findViewById(R.id.resetFilter);


        tvFilter = (TextView) findViewById(R.id.tvFilter);
        // Called before the adapter exists; it only needs the spinners and tvFilter, which are set
        // by this point.
        setFilterString();

        btnFilter.setOnClickListener(this);
        btnFilterReset.setOnClickListener(this);

        // The first group cursor, built from the initial widget state; later cursors replace it
        // through changeCursor.
        Cursor taetigkeitCursor = GetTableCursor();
        // The desired columns to be bound
        String[] columns = new String[]{"TAETIG_CODE", "STATUS", "MENGE", "PLAN", "IST"};
        // Position i in columns binds to position i in iDs, so TAETIG_CODE goes to textView0 and
        // IST to textView4. Both arrays must keep the same length and order.
        int[] iDs = new int[]{R.id.textView0, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
        // Bound by position to childIDs, in the same way as the group columns.
        String[] childColumns = new String[]{
                "TAETIGKEIT_DAT",
                "CHARGENNR",
                "ART",
                "ARTNR",
                "ARTKBZ",
                "FORM",
                "MENGE"
        };

        int[] childIDs = new int[]{
                R.id.taetigkeitdatum,
                R.id.chargennr,
                R.id.art,
                R.id.artnr,
                R.id.artikelkbz,
                R.id.form,
                R.id.menge
        };

        // Groups come from taetigkeitCursor with the table_group layout, and the children of each
        // group come from getChildrenCursor with table_child.
        mAdapter = new SimpleCursorTreeAdapter(getBaseContext(), taetigkeitCursor, R.layout.table_group, columns, iDs, R.layout.table_child, childColumns, childIDs) {

            // Filters children by the group row's own STATUS and TAETIG_CODE, not by the status
            // and activity spinners. Every other filter value is read from the widgets when the
            // children are requested, so it reflects their state at that moment rather than when
            // the group cursor was built.
            @Override
            protected Cursor getChildrenCursor(Cursor groupCursor) {
                // Given the group, we return a cursor for all the children within that group

                return DatabaseHelper.getInstance(getBaseContext()).getTableChildCursor(groupCursor.getString(groupCursor.getColumnIndex("STATUS")), groupCursor.getString(groupCursor.getColumnIndex("TAETIG_CODE")), spArt.getSelectedItem().toString(), spArtikel.getSelectedItem().toString(), spTaetDatum.getSelectedItem().toString(), spPrkw.getSelectedItem().toString(), spLfkw.getSelectedItem().toString(), edStandort.getText().toString(), edGatgrp.getText().toString(), edVariante.getText().toString(), edPrdhlfm.getText().toString(), edWarengrp.getText().toString(), spMagrp.getSelectedItem().toString(), edSortiment.getText().toString(), edArtikelnr.getText().toString(), edCharge.getText().toString(), spTaetwoche.getSelectedItem().toString());

            }

        };

        //Einfügen der Daten in die Liste
        mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {

            // Called for every bound view, group or child. Returning true means this method set
            // the text itself, and returning false leaves the default text binding in place.
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {


                if (view.getId() == R.id.textView2) {
                    // Shows MENGE as a whole number via getInt rather than as the raw column text.
                    Integer intMenge = cursor.getInt(cursor.getColumnIndex("MENGE"));
                    String stMenge = intMenge.toString();

                    TextView tv = (TextView) view;
                    tv.setText(stMenge);
                    return true;

                } else if (view.getId() == R.id.textView3) {

                    // PLAN is treated as seconds and shown as an elapsed time, the same way as in
                    // the totals row.
                    Integer intPlan = cursor.getInt(cursor.getColumnIndex("PLAN"));
                    // Get the view and set the cursor column
                    TextView tv = (TextView) view;
                    tv.setText(DateUtils.formatElapsedTime(intPlan));

                    return true;
                } else if (view.getId() == R.id.textView4) {
                    Integer intIst = cursor.getInt(cursor.getColumnIndex("IST"));
                    // Get the view and set the cursor column
                    TextView tv = (TextView) view;
                    tv.setText(DateUtils.formatElapsedTime(intIst));

                    return true;
                }

                // Every other view keeps the adapter's plain text binding, including all child
                // views, whose ids differ from textView2 to textView4.
                return false;
            }
        });

        //Anzeige der Liste
        lv.setAdapter(mAdapter);
        lv.setVisibility(View.VISIBLE);


        //Erlaubt nur das Aufklappen einer Gruppe in der ExpandableListView
        lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group for this listener; it starts at -1 before any
            // group has been opened.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously expanded group when a different one opens. For example,
                // opening group 2 and then group 5 collapses group 2. Reopening the group that was
                // opened last collapses nothing.
                if (groupPosition != previousGroup)
                    lv.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        //Anzeige der Summendaten
        setSumContent();
    }

    //Filterstring
    private void setFilterString() {

        // Builds a label from each filter that differs from its default: a spinner whose text is
        // not R.string.kein_filter, or a text field that is not empty. Each active filter adds a
        // segment of the form "label: value " in a fixed order. With only Charge set to A7, the
        // text is "Charge: A7 ".
        String text = "";

        //Spinner auslesen
        if (!spStatus.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.status) + ": " + spStatus.getSelectedItem().toString() + " ";
        if (!spTaetigkeiten.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.taetigkeit) + ": " + spTaetigkeiten.getSelectedItem().toString() + " ";
        if (!spArt.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.art) + ": " + spArt.getSelectedItem().toString() + " ";
        if (!spArtikel.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.artikelkbz) + ": " + spArtikel.getSelectedItem().toString() + " ";
        if (!spTaetDatum.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.taetigkeitdatum) + ": " + spTaetDatum.getSelectedItem().toString() + " ";
        if (!spPrkw.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.prkw) + ": " + spPrkw.getSelectedItem().toString() + " ";
        if (!spLfkw.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.lfkw) + ": " + spLfkw.getSelectedItem().toString() + " ";
        if (!edStandort.getText().toString().isEmpty())
            text += getResources().getString(R.string.standort) + ": " + edStandort.getText().toString() + " ";
        // The Artikelnr. and Charge labels are literal strings, while the other labels come from
        // string resources.
        if (!edArtikelnr.getText().toString().isEmpty())
            text += "Artikelnr.: " + edArtikelnr.getText().toString() + " ";
        if (!edCharge.getText().toString().isEmpty())
            text += "Charge: " + edCharge.getText().toString() + " ";
        if (!edGatgrp.getText().toString().isEmpty())
            text += getResources().getString(R.string.gatgrp) + ": " + edGatgrp.getText().toString() + " ";
        if (!edVariante.getText().toString().isEmpty())
            text += getResources().getString(R.string.variante) + ": " + edVariante.getText().toString() + " ";
        if (!edPrdhlfm.getText().toString().isEmpty())
            text += getResources().getString(R.string.prdhlfm) + ": " + edPrdhlfm.getText().toString() + " ";
        if (!edWarengrp.getText().toString().isEmpty())
            text += getResources().getString(R.string.warengrp) + ": " + edWarengrp.getText().toString() + " ";
        if (!spMagrp.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.magrp) + ": " + spMagrp.getSelectedItem().toString() + " ";
        if (!edSortiment.getText().toString().isEmpty())
            text += getResources().getString(R.string.sortiment) + ": " + edSortiment.getText().toString() + " ";
        if (!spTaetwoche.getSelectedItem().toString().equals(getResources().getString(R.string.kein_filter)))
            text += getResources().getString(R.string.taetigkeitwoche) + ": " + spTaetwoche.getSelectedItem().toString() + " ";

        // When no filter is active, the R.string.kein_filter text itself is shown.
        if (text.isEmpty()) text += getResources().getString(R.string.kein_filter);

        //Anzeige der Filtersetzung
        Spanned formattedText = Html.fromHtml("<b>" + getResources().getString(R.string.aktive_filter) + "</b> ");
        // TextUtils.concat keeps the bold span from Html.fromHtml on the heading and appends the
        // plain filter text after it.
        tvFilter.setText(TextUtils.concat(formattedText, text));
    }

    @Override
    public void onClick(View v) {
        // For setFilter, this only opens the dialog. The dialog's own buttons apply its values
        // later.
        switch (v.getId()) {
            case R.id.setFilter:
                //Zeigt den Alertdialog
                filterDialog.show();
                // Moves focus to focusLayout after show, so no text field in the dialog takes the
                // initial focus.
                focusLayout.requestFocus();
                break;

            case R.id.resetFilter:
                //Setzt alle Werte auf Standard zurück, Filter wird deaktiviert
                spStatus.setSelection(0);
                // Resets the same widgets as the dialog's reset button, but without opening the
                // dialog.
                spTaetigkeiten.setSelection(0);
                spArt.setSelection(0);
                spArtikel.setSelection(0);
                spTaetDatum.setSelection(0);
                spPrkw.setSelection(0);
                spLfkw.setSelection(0);
                edStandort.setText("");
                edArtikelnr.setText("");
                edCharge.setText("");
                edGatgrp.setText("");
                edVariante.setText("");
                edPrdhlfm.setText("");
                edWarengrp.setText("");
                spMagrp.setSelection(0);
                edSortiment.setText("");
                spTaetwoche.setSelection(0);

                break;

        }
        // This runs after either button. For setFilter, the list is requeried while the dialog
        // opens, using the values from the last filter action; any change made in the dialog takes
        // effect only through its buttons.
        Cursor tableCursor = GetTableCursor();
        mAdapter.changeCursor(tableCursor);
        // Called after changeCursor here, unlike in the dialog listeners, where the label is set
        // before the query; the label depends only on the widgets, so the order does not change
        // the result.
        setFilterString();
        setSumContent();
    }
}
