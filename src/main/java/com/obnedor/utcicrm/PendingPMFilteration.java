/*
 * Fills three spinners from local tables through fill, which keeps a value list beside each
 * adapter so that a selected position maps to the value to return. Search checks both dates,
 * writes the six values under resultKeys in order, and returns them with RESULT_OK before closing
 * with a slide animation. A subclass changes only callTypeKey and resultKeys in its constructor,
 * which runs before onCreate reads them.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnedor.utcicrm.helper.OfflineSave;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Search form of PendingPM (PendingJobsFilteration reuses it for site calls). Returns the six
 * filter values, "JobType" as it came and "pageno" "1"; a spinner left at "Select" returns "".
 */
public class PendingPMFilteration extends Activity {

    /** sync_table KEYS of the call type spinner. */
    String callTypeKey = "CallType";
    /** Result keys: from date, to date, call type, field, wild card, field text. */
    String[] resultKeys = {PendingPM.KEY_FROM_DATE_PENDING_CALLS, PendingPM.KEY_TO_DATE_PENDING_CALLS,
            PendingPM.KEY_CALL_TYPE_PENDING_CALLS, PendingPM.KEY_FIELD_PENDING_CALLS,
            PendingPM.KEY_WILD_CARD_PENDING_CALLS, PendingPM.KEY_FIELD_TEXT_PENDING_CALLS};

    EditText etFromDate, etToDate, etFieldText;
    Spinner spCallType, spField, spWildCard;
    /**
     * Each list is index-aligned with its spinner's items, with "" at index 0 for the "Select"
     * entry.
     */
    List<String> callTypes, fields, wildCards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_filteration);

        etFromDate = (EditText) findViewById(R.id.etFromDate);
        etToDate = (EditText) findViewById(R.id.etToDate);
        etFieldText = (EditText) findViewById(R.id.etFieldText);
        spCallType = (Spinner) findViewById(R.id.spCallType);
        spField = (Spinner) findViewById(R.id.spField);
        spWildCard = (Spinner) findViewById(R.id.spWildCard);

        callTypes = fill(spCallType, "Select SUBVALS from sync_table where KEYS = ?", callTypeKey);
        fields = fill(spField, "Select FIELDID, FIELDVALUES from field_table");
        wildCards = fill(spWildCard, "Select SUBVALS from sync_table where KEYS = ?", "WildCard");

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromDate = etFromDate.getText().toString().trim();
                String toDate = etToDate.getText().toString().trim();
                if (!isDate(fromDate) || !isDate(toDate)) {
                    Toast.makeText(getApplicationContext(), "Please enter dates as dd/MM/yyyy",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The order here must match resultKeys: from date, to date, call type, field, wild
                // card, field text.
                String[] values = {fromDate, toDate,
                        callTypes.get(spCallType.getSelectedItemPosition()),
                        fields.get(spField.getSelectedItemPosition()),
                        wildCards.get(spWildCard.getSelectedItemPosition()),
                        etFieldText.getText().toString().trim()};
                Intent data = new Intent();
                data.putExtra("pageno", "1");
                data.putExtra("JobType", getIntent().getStringExtra("JobType"));
                // resultKeys must hold at least six keys, one for each value.
                for (int i = 0; i < values.length; i++) {
                    data.putExtra(resultKeys[i], values[i]);
                }
                setResult(RESULT_OK, data);
                finish();
                // Called after finish to set the closing animation.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    /** OfflineSave.fill with "Select" first, which returns "". */
    @SuppressWarnings("unchecked")
    private List<String> fill(Spinner spinner, String query, String... args) {
        List<String> values = OfflineSave.fill(spinner, query, args);
        // Inserting at 0 in both the values and the adapter keeps them aligned: values [A, B]
        // shown as [A, B] become ["", A, B] and [Select, A, B], so picking position 2 returns B.
        values.add(0, "");
        ((ArrayAdapter<String>) spinner.getAdapter()).insert("Select", 0);
        return values;
    }

    /** An empty date means no limit; otherwise it must be a real date written dd/MM/yyyy. */
    private static boolean isDate(String text) {
        // Parsing is lenient, so the check below formats the parsed date back and compares the
        // texts.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            // A day past the month's end rolls into the next month, and a one-digit day or month
            // comes back with a leading zero, so either case makes the texts differ and the date
            // is refused.
            return text.isEmpty() || text.equals(format.format(format.parse(text)));
        } catch (ParseException e) {
            return false;
        }
    }
}
