/*
 * Shows one day's quiz as a scrolling page. It loads the quiz JSON from the preference cache or
 * over HTTP, builds one row with four answer buttons per question, and records the user's picks.
 * fetchQuiz and loadCached both feed loadQuiz, which fills the shared answerButtons, userAnswers
 * and correctAnswers that selectAnswer, markResult and showResult read. isOK starts the first
 * load. Finishing needs every question answered; it then sets locked, reloads the cached JSON to
 * add a review copy with explanations and marks, and shows the score in a dialog with a sound.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class QuizPage extends LinearLayout {

    /**
     * Flat list of answer buttons, four per question, addressed through buttonIndex; it is null
     * until allocate runs.
     */
    protected ArrayList<ImageButton> answerButtons = null;

    /**
     * Set once the quiz is finished. After that, selectAnswer ignores clicks and addQuestion
     * renders review details instead of a fresh question.
     */
    protected boolean locked = false;
    protected String lang = "en";
    protected Context context = null;
    protected LayoutInflater inflater = null;
    protected TextView dayTitle = null;
    /**
     * True means the quiz still has to be requested. isOK clears it before loading, and
     * onLoadError sets it again so a later isOK retries.
     */
    protected boolean loading = true;
    protected boolean loadedFromCache = false;
    protected LinearLayout container = null;
    protected ScrollView scroller = null;
    /**
     * Index of the answer picked for each question, or -1 while the question is unanswered;
     * allocate sets every entry to -1.
     */
    protected int[] userAnswers = null;
    protected int[] correctAnswers = null;
    protected int position = 0;
    /**
     * How many days back this page's quiz is; 0 is today's quiz.
     */
    protected int dayOffset = 0;
    /**
     * Number of question rows, one less than the length of the quiz JSON array, because element 0
     * is a header.
     */
    protected int questionCount = 0;
    protected int answerColor = 0xff000000;
    protected String trueText = "true";
    protected String falseText = "false";
    protected String quizId = null;
    protected String moreText = null;

    protected AudioPlayer player = null;
    protected String firstQuestion = "";

    /**
     * Exceptions during setup are swallowed, so a failed initViews leaves a page with null views
     * and does not throw.
     */
    public QuizPage(Context context, String lang, int position) {
        super(context);
        try {
            this.context = context;
            this.lang = lang;
            this.position = position;
            // Maps the pager position to a day offset: position 4 gives 0 (today) and position 0
            // gives 4.
            dayOffset = (4 - position);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initViews();
        } catch (Exception ex) {
        }

    }



    /**
     * Returns true for null as well as for "", so callers need no separate null check.
     */
    protected static boolean isEmptyString(String s) {
        boolean flag = true;

        if (s != null) {
            try {
                flag = s.isEmpty();
            } catch (Exception ex) {
            }
        }

        return flag;
    }

    /**
     * Colours the buttons of one answered question: the user's pick gets the "on30r" drawable only
     * when it is wrong, and the correct answer always gets "on30g", so a right pick shows only the
     * second drawable. It expects userAnswers and correctAnswers to be filled; a -1 pick makes
     * getButton return null or another question's button.
     */
    protected void markResult(int questionId) {
        try {
            int userAnswer = userAnswers[questionId];
            int correctAnswer = correctAnswers[questionId];
            Activity activity = (Activity) context;

            if (userAnswer != correctAnswer) {
                int redResId = AppHelper.getResourceId(activity, "drawable", "on30r");
                ImageButton imageButton = getButton(questionId, userAnswer);
                if (imageButton != null) {
                    imageButton.setImageResource(redResId);
                }
            }

            int greenResId = AppHelper.getResourceId(activity, "drawable", "on30g");
            ImageButton imageButton = getButton(questionId, correctAnswer);
            if (imageButton != null) {
                imageButton.setImageResource(greenResId);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Wraps the whole string in a single UnderlineSpan, so the TextView shows all of it
     * underlined.
     */
    protected void underlineText(TextView textView, String s) {

        try {
            SpannableString spannableString = new SpannableString(s);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            textView.setText(spannableString);
        } catch (Exception ex) {
        }

    }

    /**
     * Appends the finish and share buttons below the last question. loadQuiz calls it only when
     * not locked, so the review pass does not add a second copy.
     */
    protected void addEndView() {
        try {
            int viewResId = AppHelper.getResourceId((Activity) context, "layout", "quizend");
            RelativeLayout item = (RelativeLayout) inflater.inflate(viewResId, null);
            container.addView(item);

            Button finishButton = (Button) item.findViewById(AppHelper.getResourceId((Activity) context, "id", "buttonanswer"));
            Button shareButton = (Button) item.findViewById(AppHelper.getResourceId((Activity) context, "id", "buttonshare"));

            finishButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinishClick();
                }
            });

            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareQuiz();
                }
            });

        } catch (Exception ex) {
        }

    }

    /**
     * Inflates one question row and reads the question array by position: 2 is the answer type, 3
     * the correct index, 4 the question, 5 to 8 the answers, 9 the explanation and 10 the
     * reference link. Any missing element or unparsable number ends the method through the catch
     * block, which can leave a half-built row in the container.
     */
    protected void addQuestion(final int questionId, JSONArray jsonArray) {
        try {
            Activity activity = (Activity) context;
            int viewResId = AppHelper.getResourceId(activity, "layout", "quizitem");
            RelativeLayout item = (RelativeLayout) inflater.inflate(viewResId, null);
            container.addView(item);

            TextView questionView = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizquestion"));
            // Numbers questions from 1, so questionId 0 gives "1) " followed by the text.
            String question = String.valueOf(questionId + 1) + ") " + jsonArray.getString(4);
            if (question != null) {
                questionView.setText(question);
            }


            if( questionId == 0){
                // Kept so shareQuiz can use the first question as the share description.
                firstQuestion = question;
            }

            int answerType = Integer.parseInt(jsonArray.getString(2));
            // Type 2 marks a true/false question: answers 0 and 1 get the localized labels and
            // rows 2 and 3 are hidden further down.
            boolean isTrueFalse = (answerType == 2);

            int buttonResId = AppHelper.getResourceId(activity, "id", "quizselectanswer0");
            int buttonIndex = buttonIndex(questionId, 0);
            final ImageButton button0 = (ImageButton) item.findViewById(buttonResId);
            // Inserting at index q*4+a works while rows are added in order. On the review pass,
            // allocate is skipped, so these inserts land at the front and push the first pass's
            // buttons to higher indices. getButton then finds the new review buttons.
            answerButtons.add(buttonIndex, button0);
            button0.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAnswer(questionId, 0);
                }
            });
            final TextView textView0 = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswertext0"));
            String answer0 = jsonArray.getString(5);
            if (isTrueFalse) {
                answer0 = trueText;
            }
            if (answer0 != null) {
                textView0.setText(answer0);
            }


            buttonResId = AppHelper.getResourceId(activity, "id", "quizselectanswer1");
            buttonIndex = buttonIndex(questionId, 1);
            final ImageButton button1 = (ImageButton) item.findViewById(buttonResId);
            answerButtons.add(buttonIndex, button1);
            button1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAnswer(questionId, 1);
                }
            });
            final TextView textView1 = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswertext1"));
            String answer1 = jsonArray.getString(6);
            if (isTrueFalse) {
                answer1 = falseText;
            }
            if (answer1 != null) {
                textView1.setText(answer1);
            }


            buttonResId = AppHelper.getResourceId(activity, "id", "quizselectanswer2");
            buttonIndex = buttonIndex(questionId, 2);
            final ImageButton button2 = (ImageButton) item.findViewById(buttonResId);
            answerButtons.add(buttonIndex, button2);
            button2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAnswer(questionId, 2);
                }
            });
            final TextView textView2 = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswertext2"));
            String answer2 = jsonArray.getString(7);
            if (answer2 != null) {
                textView2.setText(answer2);
            }


            buttonResId = AppHelper.getResourceId(activity, "id", "quizselectanswer3");
            buttonIndex = buttonIndex(questionId, 3);
            final ImageButton button3 = (ImageButton) item.findViewById(buttonResId);
            answerButtons.add(buttonIndex, button3);
            button3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAnswer(questionId, 3);
                }
            });
            final TextView textView3 = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswertext3"));
            String answer3 = jsonArray.getString(8);
            if (answer3 != null) {
                textView3.setText(answer3);
            }


            int correctAnswer = Integer.parseInt(jsonArray.getString(3));
            // Stored on both passes; the review pass writes the same value from the same JSON.
            correctAnswers[questionId] = correctAnswer;

            if (isTrueFalse) {
                View answer2Section = item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswer2"));
                View answer3Section = item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswer3"));

                answer2Section.setVisibility(GONE);
                answer3Section.setVisibility(GONE);
            }


            // The review branch runs only on the second load after finishing. It needs answerColor
            // and moreText, which loadResources fills just before that load.
            if (locked) {
                View answerSection = item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswersection"));
                answerSection.setVisibility(VISIBLE);

                final TextView explainView = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizexplain"));
                String explain = jsonArray.getString(9);
                if (explain != null) {
                    explainView.setText(explain);
                }

                final TextView refView = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizref"));
                final String refUrl = jsonArray.getString(10);
                // With no reference link the "more" line is hidden; otherwise it shows the
                // underlined moreText and opens the link on click.
                if (isEmptyString(refUrl)) {
                    refView.setVisibility(GONE);
                } else {
                    refView.setVisibility(VISIBLE);
                    refView.setText(moreText);
                    underlineText(refView, moreText);
                    refView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(refUrl);
                        }
                    });
                }

                String correctAnswerId = jsonArray.getString(3);
                int correctAnswerNum = Integer.parseInt(correctAnswerId);

                // The view id is built from the raw correct-answer string, so a correct answer of
                // "2" looks up "quizanswernum2".
                TextView answerNumView = (TextView) item.findViewById(AppHelper.getResourceId(activity, "id", "quizanswernum" + correctAnswerId));
                answerNumView.setTextColor(answerColor);


                // Only indexes 0 to 3 get coloured; any other value leaves all four texts
                // unchanged.
                switch (correctAnswerNum) {
                    case 0:
                        textView0.setTextColor(answerColor);
                        break;
                    case 1:
                        textView1.setTextColor(answerColor);
                        break;
                    case 2:
                        textView2.setTextColor(answerColor);
                        break;
                    case 3:
                        textView3.setTextColor(answerColor);
                        break;
                }

                // Runs last so the marks are drawn on the review buttons that were just inserted
                // at the front of answerButtons.
                markResult(questionId);
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Shows a modal dialog for one of four messages: 0 is the score (with the score text
     * appended), 1 is a network error, 2 a data error, and 3 unanswered questions.
     */
    protected void showAlert(int messageType, String score) {
        try {
            final Activity activity = (Activity) context;

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int colorId = AppHelper.getResourceId(activity, "color", "color_dark_translucent");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(colorId)));

            int contentResId = AppHelper.getResourceId(activity, "layout", "quizalert");
            dialog.setContentView(contentResId);

            TextView textView = (TextView) dialog.findViewById(AppHelper.getResourceId(activity, "id", "quizalerttext"));

            String messageId = "";
            switch (messageType) {
                case 0:
                    messageId = "score";
                    break;
                case 1:
                    messageId = "err_internet";
                    break;
                case 2:
                    messageId = "err_data";
                    break;
                case 3:
                    messageId = "err_miss";
                    break;
            }

            int messageResId = AppHelper.getResourceId(activity, "string", messageId);
            // Any other messageType fails the resource lookup, and the catch block then ends the
            // method without showing a dialog.
            String message = getResources().getString(messageResId);

            if (messageType == 0) {
                message = message + " " + score;
            }

            textView.setText(message);

            Button button = (Button) dialog.findViewById(AppHelper.getResourceId(activity, "id", "quizalertok"));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
        }

    }

    /**
     * Loaded lazily when the quiz is locked, before the review pass reads these values. The "more"
     * string gets a trailing "..." appended.
     */
    protected void loadResources() {

        try {
            Activity activity = (Activity) context;

            int colorId = AppHelper.getResourceId(activity, "color", "color_answer");
            answerColor = activity.getResources().getColor(colorId);

            int moreTextId = AppHelper.getResourceId(activity, "string", "more");
            moreText = activity.getResources().getString(moreTextId) + "...";

        } catch (Exception ex) {
        }

    }

    /**
     * Builds a share link through BranchUtil, tagged "quiz" with a language-specific prefix such
     * as "en_qid" and the current quizId. Failures are only logged.
     */
    public void deeplinkBranch(String title, String desc, boolean isApp) {

        try{

                String prefix = lang + "_qid";

            BranchUtil.createDeepLink( (Activity)context, "quiz", prefix, title , desc, quizId, isApp);

        }catch (Exception ex){
            Log.d("QuizApp QuizPage"," deeplinkBranch ex="+ex);
        }

    }

    /**
     * Closes the body first and then the response. Any exception, such as a body that is already
     * consumed or null, is ignored.
     */
    protected void closeResponse(Response response) {
        try {
            response.body().close();
            response.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Requests the quiz asynchronously with a new OkHttpClient for each call. The callbacks run
     * off the UI thread, so the body is read there and only loadQuiz, which touches views, is
     * posted back to the UI thread.
     */
    protected void fetchQuiz(String requestUrl) {

        try {

            final Activity activity = (Activity) context;

            Request request = new Request.Builder().url(requestUrl).build();
            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body can be read only once, so it is copied into a String before the
                        // response is closed below.
                        final String quiz = response.body().string();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadQuiz(quiz);
                            }
                        });
                    } else {
                        // A non-2xx status is treated like a network failure. onLoadError does its
                        // own UI-thread hop, so it is safe to call from this callback thread.
                        onLoadError();
                    }

                    closeResponse(response);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    onLoadError();
                    e.printStackTrace();
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Marks the page as still needing a load, so the next isOK call refetches, and shows the
     * network-error dialog on the UI thread.
     */
    protected void onLoadError() {

        try {
            Activity activity = (Activity) context;
            loading = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlert(1, null);
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Reads the last saved sequence number of today's quiz for this language. A missing or
     * non-numeric value gives 0, which callers treat as "unknown".
     */
    protected int getTodayQuizSequence() {
        try {
            String key = "today_sequence_" + lang;
            String sequenceId = AppHelper.getPreference((Activity) context, key);
            return Integer.parseInt(sequenceId);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns null for an index outside the list or before allocate, so callers null-check the
     * result instead of catching.
     */
    protected ImageButton getButton(int questionId, int answerId) {
        try {
            int buttonId = buttonIndex(questionId, answerId);
            return answerButtons.get(buttonId);
        } catch (Exception ex) {
            return null;
        }
    }

    // Each question owns four consecutive answer buttons
    protected int buttonIndex(int questionId, int answerId) {
        // For example, question 2 and answer 3 give index 11.
        return (questionId * 4) + answerId;
    }

    /**
     * Called to check whether the page is ready. The first call while loading starts refresh and
     * reports true at once, even though the fetch is still in flight. After onLoadError, the next
     * call starts a new load.
     */
    public boolean isOK() {
        if (loading) {
            loading = false;
            refresh();
        }

        return !loading;
    }

    /**
     * Shares the quiz with the localized "takequiz" string as title and the first question's text
     * as description.
     */
    protected void shareQuiz(){
        try{

            int resId = AppHelper.getResourceId((Activity) context, "string","takequiz");
            String quizTitle = getResources().getString(resId);

           deeplinkBranch( quizTitle, firstQuestion, true);
        }catch (Exception ex){
        }
    }

    /**
     * Loads this day's quiz from the preference cache. The key is the language plus the day's
     * sequence number: with today's sequence 100 and dayOffset 2, the key is "en98". It returns
     * false without a known sequence or with an empty cache entry.
     */
    protected boolean loadCached() {
        loadedFromCache = false;

        try {
            int todaySequence = getTodayQuizSequence();
            if (todaySequence <= 0) {
                return false;
            }

            String key = lang + String.valueOf(todaySequence - dayOffset);
            String quiz = AppHelper.getPreference((Activity) context, key);
            if (quiz != null && quiz.length() != 0) {
                loadedFromCache = true;
                loadQuiz(quiz);
            }
        } catch (Exception ex) {
        }

        return loadedFromCache;
    }

    /**
     * Inflates the page layout into this LinearLayout and keeps references to the container,
     * scroller and day title. It hides the next-day button on the newest page (position 4) and the
     * previous-day button on the oldest page (position 0), loads the true/false labels, and
     * creates the player used by playResult.
     */
    protected void initViews() {
        try {
            Activity activity = (Activity) context;
            int contentResId = AppHelper.getResourceId(activity, "layout", "quizpage");
            View content = inflater.inflate(contentResId, null);
            container = content.findViewById(AppHelper.getResourceId(activity, "id", "quizcontainer"));
            scroller = content.findViewById(AppHelper.getResourceId(activity, "id", "quizscroller"));


            dayTitle = (TextView) content.findViewById(AppHelper.getResourceId(activity, "id", "quizdaytitle"));

            View navButton;
            if (position == 4) {
                navButton = content.findViewById(AppHelper.getResourceId(activity, "id", "nextday"));
                ImageButton imageButton = (ImageButton) navButton;
                imageButton.setVisibility(INVISIBLE);
            } else if (position == 0) {
                navButton = content.findViewById(AppHelper.getResourceId(activity, "id", "prevday"));
                ImageButton imageButton = (ImageButton) navButton;
                imageButton.setVisibility(INVISIBLE);
            }

            addView(content);

            int trueResId = AppHelper.getResourceId(activity, "string", "answer_true");
            trueText = getResources().getString(trueResId);

            int falseResId = AppHelper.getResourceId(activity, "string", "answer_false");
            falseText = getResources().getString(falseResId);

            player = new AudioPlayer( activity );
        } catch (Exception ex) {
        }

    }

    /**
     * Parses and renders one quiz. Element 0 is a header holding the sequence and the quiz id, and
     * each later element is one question. For example, an array of 6 elements gives 5 questions
     * and 20 answer buttons. Each early return leaves loading true.
     */
    protected void loadQuiz(String json) {

        try {
            if (json == null || json.length() == 0) {
                return;
            }

            JSONArray quizQuestions = new JSONArray(json);
            if (quizQuestions.length() == 0) {
                return;
            }

            int questions_length = quizQuestions.length();
            questionCount = ((questions_length - 1));

            if (questionCount <= 0) {
                return;
            }

            JSONArray header = quizQuestions.getJSONArray(0);

            String sequence = header.getString(0);
            if (isEmptyString(sequence)) {
                return;
            }
            // Only today's page records the current sequence, because every other page derives its
            // cache key from it.
            if (dayOffset == 0) {
                saveTodaySequence(sequence);
            }

            String quizid = header.getString(1);
            if (isEmptyString(quizid)) {
                return;
            } else {
                quizId = quizid;
            }

            // On the review pass the arrays are not reallocated, which keeps the user's picks for
            // markResult. The title is also left as it is.
            if (!locked) {
                allocate(questionCount);
                updateTitle();
            }

            for (int i = 1; i < questions_length; i++) {
                JSONArray jsonArray = quizQuestions.getJSONArray(i);
                addQuestion(i - (1), jsonArray);
            }

            // Only the first pass adds the end buttons, caches the JSON and clears loading.
            if (!locked) {
                addEndView();

                //Save this quiz in cache for later use
                saveQuiz(json);
                loading = false;
            }
        } catch (Exception ex) {
            // Malformed data is reported like a failed load, so the page can be loaded again.
            onLoadError();
        }

    }

    /**
     * Removes cached quizzes 10 to 29 days older than the given sequence. For sequence 100, it
     * removes keys lang+90 down to lang+71. A non-numeric sequence removes nothing.
     */
    protected void clearOldCache(String sequence) {
        try {
            int sequenceInt = Integer.parseInt(sequence);

            int range = 10;
            for (int i = range; i < 30; i++) {
                int days_ago = sequenceInt - i;
                String key = lang + String.valueOf(days_ago);
                AppHelper.removePreference((Activity) context, key);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Sizes the answer arrays for a new quiz. The list's capacity is only a hint, so buttons are
     * added to it later; every pick starts at -1 (unanswered).
     */
    protected void allocate( int questions) {
        try {
            answerButtons = new ArrayList(questions * 4);
            userAnswers = new int[questions];
            correctAnswers = new int[questions];

            for (int i = 0; i < questions; i++) {
                userAnswers[i] = -1;
            }
        } catch (Exception ex) {
        }
    }

    protected void refresh() {

        try {
            boolean loaded = false;
            // Only earlier days try the cache first. Today's quiz is always fetched, so loadQuiz
            // records the current sequence.
            if (dayOffset > 0) {
                loaded = loadCached();
            }

            if (!loaded) {
                // Sends the language and the day offset as query parameters.
                String url = "https://app.example/quiz/quiz.php" + "?&lang=" + lang + "&day=" + dayOffset;
                fetchQuiz( url );
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Stores the raw JSON under the same language-plus-sequence key that loadCached reads. It does
     * nothing without a known today sequence, so the first ever load of an older day cannot be
     * cached.
     */
    protected void saveQuiz( String quiz) {
        try {
            if (quiz.length() == 0) {
                return;
            }

            int todaySequence = getTodayQuizSequence();
            if (todaySequence <= 0) {
                return;
            }

            String key = lang + String.valueOf(todaySequence - dayOffset);

            AppHelper.savePreference((Activity) context, key, quiz);

        } catch (Exception ex) {
        }

    }

    protected void openLink( String link){
        try{
           AppHelper.openUrl(  (Activity)context , link);
        }catch (Exception ex){}
    }

    /**
     * Plays the raw sound named "fan" followed by the score level 0 to 3. A level with no matching
     * resource is skipped.
     */
    protected void playResult(int score){

        try{

            String resName = "fan"+String.valueOf(score);

           int resId = AppHelper.getResourceId( (Activity)context,"raw", resName );

            if( resId <= 0 ) {
                return;
            }

            player.playRaw(resId);

        }catch (Exception ex){}

    }

    /**
     * Saves today's sequence for this language and then prunes old cached quizzes relative to it.
     */
    protected void saveTodaySequence( String sequence) {
        try {
            String key = "today_sequence_" + lang;

            AppHelper.savePreference((Activity) context, key, sequence);

            clearOldCache(sequence);
        } catch (Exception ex) {
        }

    }

    /**
     * Scrolls down by the screen height minus 200 dp, after a 100 ms delay so the rows just added
     * can lay out first. For example, a 1920 px display with density 3 scrolls 1920 - 600 = 1320
     * px past the current position.
     */
    protected void scrollToBottom() {
        try {

            final ScrollView scrollView = scroller;
            Activity activity = (Activity) context;
            float density = AppHelper.getDensity(activity);

            int height = 200;
            final int scrollAmount = scroller.getScrollY() + (int) ((activity.getWindowManager().getDefaultDisplay().getHeight()) - density * height);

            int delay = 100;
            scroller.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollAmount);
                }
            }, delay);

        } catch (Exception ex) {
        }
    }

    /**
     * Titles the page from the day offset. With no saved sequence (timeDiff 0 or less), it shows a
     * "days ago" text. Otherwise it passes the sequence minus the offset, times 86400, as seconds
     * to formatTimestamp.
     */
    protected void updateTitle() {

        try {

            int today_sequence = getTodayQuizSequence();
            int timeDiff = today_sequence - dayOffset;
            String title = null;

            if (timeDiff <= 0) {
                title = AppHelper.formatDaysAgo(context, dayOffset);
            } else {
                int seconds = timeDiff * 86400;
                title = AppHelper.formatTimestamp(context, seconds);
            }

            dayTitle.setText(AppHelper.toUpperCaseLocale(title));

        } catch (Exception ex) {
        }

    }

    /**
     * A finish with any question at -1 shows the "missing answers" alert. The first full finish
     * locks the page, loads review resources, re-renders from the cache and scrolls. Every full
     * finish then shows the result.
     */
    protected void onFinishClick() {
        try {

            boolean completed = true;
            for (int i = 0; i < questionCount; i++) {
                if (userAnswers[i] < 0) {
                    completed = false;
                }
            }

            if (!completed) {
                showAlert(3, null);
            } else {
                if (!locked) {
                    locked = true;
                    loadResources();
                    loadCached();
                    scrollToBottom();
                }

                Runnable timerTask = new Runnable() {
                    @Override
                    public void run() {
                        showResult();
                    }
                };

                // The result dialog is posted 300 ms later on the main looper, after the 100 ms
                // scroll post from scrollToBottom.
                Handler handler = new Handler(Looper.getMainLooper());
                int delayTime = 300;
                handler.postDelayed(timerTask, delayTime);
            }

        } catch (Exception ex) {
        }


    }

    protected void showResult() {
        try {
            Activity activity = (Activity) context;

            int goodAnswers = 0;
            for (int i = 0; i < questionCount; i++) {
                if (userAnswers[i] == correctAnswers[i]) {
                    goodAnswers++;
                }
            }

            // Rounds the percentage up, so 2 of 3 correct gives ceil(66.67) = 67.
            int score = (int) Math.ceil( (goodAnswers * 100.0) / questionCount);
            String p = String.valueOf(goodAnswers) + "/" + String.valueOf(questionCount) + " : " + String.valueOf(score) + " %";

           int playScore = 0;
            String sentence_id = "";
            double random = Math.random() * 2;
            // Casting a value in [0, 2) gives 0 or 1, which picks one of two phrasings for the top
            // two bands.
            int variant = (int)random;

            // The bands are 99 or more (sound level 3), 80 or more (level 2) and 50 or more (level
            // 1). Below 50, no sentence is added and level 0 is played.
            if (score >= 99) {
                sentence_id = (variant == 0) ? "perfect" : "impressive";
                playScore = 3;
            }else if (score >= 80) {
                sentence_id = (variant == 0) ? "fantastic" : "excellent";
                playScore = 2;
            }else if (score >= 50) {
                sentence_id = "notbad";
                playScore = 1;
            }

            if (score >= 50) {
                int sentence_resId = AppHelper.getResourceId(activity, "string", sentence_id);
                String sentence = getResources().getString(sentence_resId);
                p = p + "\n" + sentence;
            }

            p = AppHelper.toUpperCaseLocale(p);

            showAlert(0, p);
            playResult(playScore);

        } catch (Exception ex) {
        }
    }

    /**
     * Records a pick and redraws that question's four buttons: all are reset to "off30", then the
     * chosen one is set to "on30". Clicks after the quiz is locked are ignored.
     */
    protected void selectAnswer(int questionId, int answerId) {

        try {
            if (locked) {
                return;
            }

            Activity activity = (Activity) context;

            int checked = AppHelper.getResourceId(activity, "drawable", "on30");
            int uncheck = AppHelper.getResourceId(activity, "drawable", "off30");

            ImageButton imageButton0 = getButton(questionId, 0);
            ImageButton imageButton1 = getButton(questionId, 1);
            ImageButton imageButton2 = getButton(questionId, 2);
            ImageButton imageButton3 = getButton(questionId, 3);


            if (imageButton0 != null) {
                imageButton0.setImageResource(uncheck);
            }

            if (imageButton1 != null) {
                imageButton1.setImageResource(uncheck);
            }

            if (imageButton2 != null) {
                imageButton2.setImageResource(uncheck);
            }

            if (imageButton3 != null) {
                imageButton3.setImageResource(uncheck);
            }

            // An answerId outside 0 to 3 leaves every button unchecked and the stored pick
            // unchanged.
            switch (answerId) {
                case 0:
                    if (imageButton0 != null) {
                        imageButton0.setImageResource(checked);
                    }

                    userAnswers[questionId] = 0;
                    break;
                case 1:
                    if (imageButton1 != null) {
                        imageButton1.setImageResource(checked);
                    }

                    userAnswers[questionId] = 1;
                    break;
                case 2:
                    if (imageButton2 != null) {
                        imageButton2.setImageResource(checked);
                    }

                    userAnswers[questionId] = 2;
                    break;
                case 3:
                    if (imageButton3 != null) {
                        imageButton3.setImageResource(checked);
                    }

                    userAnswers[questionId] = 3;
                    break;
            }

        } catch (Exception ex) {
        }

    }
}
