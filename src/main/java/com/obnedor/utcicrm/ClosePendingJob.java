/*
 * Closes a pending call offline in one of two modes chosen by the "Callclose" extra. For a site
 * call, it fills the response-category and closure spinners; the save button checks the comments,
 * marks pending_site_call_list and queues the close with the job date, time and location. For a PM
 * call, loadQuestions builds one row per QuestionnareList entry, each with a photo button leading
 * to FileAttach. Next then hands over to answered(), which reads the questions and answers lists
 * at the same index that loadQuestions filled them.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.OfflineSave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Closes a call; "Callclose" picks the mode. "ComplaintCallClose" (a site call): response
 * category, closure sub-status and comments, queued as save job SiteCallClose. "PMCallClose": the
 * first step of the PM questionnaire; Next stores the answers in quetionnaire_answers and opens
 * OfflineQuestionnairePhase2, which asks for the comments answers need and queues the close.
 */
public class ClosePendingJob extends Activity {

    /**
     * These come straight from the intent and are only passed on: pageNo and atmID to FileAttach
     * and OfflineQuestionnairePhase2, and jobDate to the site-call close job.
     */
    String ticketNo, pageNo, atmID, jobDate;
    Spinner spResponseCategory, spClosureSubStatus;
    EditText etComments;
    List<String> responseKeys, closureKeys;
    DatabaseHelper dbHelper;
    /** PM mode: per question SRNO, QUESTION_CODE, QUESTION, ANSWERS_TYPE, MANADATORY_VALUES,
     * DEFAULT_VALUE, QUESTION_TYPE, and its answer spinner, in step. */
    List<String[]> questions = new ArrayList<>();
    List<Spinner> answers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_pending_job);
        ticketNo = getIntent().getStringExtra("ticketNo");
        pageNo = getIntent().getStringExtra("pageno");
        atmID = getIntent().getStringExtra("atmID");
        jobDate = getIntent().getStringExtra("JobDate");
        ((TextView) findViewById(R.id.tvDocketNo)).setText(ticketNo);
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        spResponseCategory = (Spinner) findViewById(R.id.spResponseCategory);
        spClosureSubStatus = (Spinner) findViewById(R.id.spClosureSubStatus);
        etComments = (EditText) findViewById(R.id.etComments);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        // Any value other than "PMCallClose", including a missing extra, takes the site-call path.
        final boolean pmClose = "PMCallClose".equals(getIntent().getStringExtra("Callclose"));
        if (pmClose) {
            findViewById(R.id.llComplaint).setVisibility(View.GONE);
            btnSave.setText(R.string.next);
            loadQuestions();
        } else {
            // Categories are filtered by the call's "ProdCategory" extra, and the category text
            // serves as both key and label.
            responseKeys = OfflineSave.fill(spResponseCategory, "Select RESPONSE_CATEGORY, RESPONSE_CATEGORY from tbl_response_category where PRODUCT_CATEGORY=?",
                    getIntent().getStringExtra("ProdCategory"));
            closureKeys = OfflineSave.fill(spClosureSubStatus, "Select KEYS, SUBVALS from tbl_closure_substatus");
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pmClose) {
                    answered();
                    return;
                }
                String comments = etComments.getText().toString().trim();
                if (OfflineSave.noComments(ClosePendingJob.this, comments)) {
                    return;
                }
                // Only the site-call path updates pending_site_call_list; the PM path updates
                // pending_calls in answered().
                dbHelper.getWritableDatabase().execSQL("UPDATE pending_site_call_list SET STAGE='Call Closed' WHERE TICKET_NUMBER=?", new Object[]{ticketNo});
                String[] location = OfflineSave.location(ClosePendingJob.this);
                OfflineSave.queue(ClosePendingJob.this, "SiteCallClose", ticketNo, comments,
                        OfflineSave.key(spResponseCategory, responseKeys), OfflineSave.key(spClosureSubStatus, closureKeys),
                        jobDate, OfflineSave.now(ClosePendingJob.this), location[0], location[1], location[2]);
            }
        });
    }

    /** One row per stored question: the question, its answer choices and a photo button. */
    private void loadQuestions() {
        LinearLayout llQuestions = (LinearLayout) findViewById(R.id.llQuestions);
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("Select SRNO, QUESTION_CODE, QUESTION, ANSWERS_TYPE, MANADATORY_VALUES, DEFAULT_VALUE, QUESTION_TYPE from QuestionnareList", null);
        while (cursor.moveToNext()) {
            // A fresh array is made for each row because the photo button's listener keeps a
            // reference to it for its QuestionCode.
            final String[] question = new String[7];
            for (int i = 0; i < 7; i++) {
                question[i] = cursor.getString(i);
            }
            questions.add(question);
            TextView tvQuestion = new TextView(this);
            tvQuestion.setText(question[0] + ". " + question[2]);
            llQuestions.addView(tvQuestion);
            // Choices are ANSWERS_TYPE split on commas with the surrounding spaces dropped; for
            // example, "Yes , No,NA" gives Yes, No and NA.
            List<String> choices = Arrays.asList(question[3].split("\\s*,\\s*"));
            Spinner spAnswer = new Spinner(this);
            spAnswer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, choices));
            // indexOf gives -1 when DEFAULT_VALUE is not among the choices, and max turns that
            // into the first choice.
            spAnswer.setSelection(Math.max(choices.indexOf(question[5]), 0));
            answers.add(spAnswer);
            llQuestions.addView(spAnswer);
            Button btnPhoto = new Button(this);
            btnPhoto.setText("Photo");
            // Each photo is tied to this question by its QUESTION_CODE, passed to FileAttach with
            // the ticket, ATM and page.
            btnPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ClosePendingJob.this, FileAttach.class);
                    intent.putExtra("ticketNo", ticketNo);
                    intent.putExtra("atmID", atmID);
                    intent.putExtra("pageno", pageNo);
                    intent.putExtra("QuestionCode", question[1]);
                    startActivity(intent);
                }
            });
            llQuestions.addView(btnPhoto);
        }
        cursor.close();
        // With no questions the screen cannot go on, so a dialog that cannot be cancelled closes
        // it.
        if (questions.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No Questions Available");
            builder.setCancelable(false);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Stores the answers (MANDATORY_ANSWER "Yes" for one of the question's Mandatory values, which
     * then needs a comment), marks the call closed and opens OfflineQuestionnairePhase2; when no
     * answer needs a comment it gets them as "ans_values" and goes straight to submitting.
     */
    private void answered() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clearing the table first means it holds only this submission's answers.
        db.delete("quetionnaire_answers", null, null);
        String ansValues = "";
        boolean needsComment = false;
        for (int i = 0; i < questions.size(); i++) {
            String[] question = questions.get(i);
            String answer = answers.get(i).getSelectedItem().toString();
            // For example, with MANADATORY_VALUES "No, NA", the answer "NA" gives "Yes" and the
            // answer "Yes" gives "No"; the match is exact and case-sensitive.
            String mandatory = Arrays.asList(question[4].split("\\s*,\\s*")).contains(answer) ? "Yes" : "No";
            // |= keeps the flag set once any question has matched.
            needsComment |= mandatory.equals("Yes");
            // COMMENTS starts empty in every row.
            db.execSQL("INSERT OR REPLACE INTO quetionnaire_answers (SRNO, QUESTION_CODE, QUESTION, ANSWERS, MANDATORY_ANSWER, COMMENTS) VALUES (?,?,?,?,?,'')",
                    new Object[]{question[0], question[1], question[2], answer, mandatory});
            // Adds SRNO|QUESTION_CODE|answer| for each question, joined by ^; for example, two
            // answers give "1|Q1|Yes|^2|Q2|No|", with the trailing bar part of each entry.
            ansValues += (i > 0 ? "^" : "") + question[0] + "|" + question[1] + "|" + answer + "|";
        }
        db.execSQL("UPDATE pending_calls SET STAGE='Call Closed' WHERE TICKET_NUMBER=?", new Object[]{ticketNo});
        Intent intent = new Intent(this, OfflineQuestionnairePhase2.class);
        intent.putExtra("DocketNo", ticketNo);
        intent.putExtra("atmID", atmID);
        intent.putExtra("pageno", pageNo);
        intent.putExtra("visitDateTime", OfflineSave.now(this));
        // The first row's question type is sent for the whole questionnaire.
        intent.putExtra("questionType", questions.get(0)[6]);
        if (!needsComment) {
            intent.putExtra("ans_values", ansValues);
        }
        startActivity(intent);
        // finish() removes this screen, so going back from the next one does not return to the
        // answered questions.
        finish();
    }
}
