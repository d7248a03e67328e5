package com.lanretia.quiz;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The state of one game, shared by GameActivity and Leaders. The welcome message brings five questions, each
 * [question, answer 0, answer 1, answer 2, answer 3, index of the correct answer]; rounds are 1 to 5. The
 * standings of each round are the rows GameActivity builds from the [8] message; the previous round's are kept
 * so Leaders can show the moves.
 */
final class GameRules {

    /**
     * The state is static, so it lasts across activities until prepare or beginGame resets it.
     */
    private static JSONArray questions = new JSONArray();
    private static ArrayList<ArrayList<String>> leaders = new ArrayList<>();
    private static ArrayList<ArrayList<String>> previous = new ArrayList<>();

    protected static void prepare() {
        questions = new JSONArray();
        beginGame();
    }

    protected static void load(JSONArray fiveQuestions) {
        questions = fiveQuestions;
    }

    protected static void beginGame() {
        leaders = new ArrayList<>();
        previous = new ArrayList<>();
    }

    protected static boolean hasRound(int round) {
        // Rounds count from 1, so round n reads questions[n - 1].
        return round >= 1 && round <= questions.length();
    }

    protected static String getQuestion(int round) {
        // Check hasRound first: a missing round gives null from optJSONArray, and the call throws.
        return questions.optJSONArray(round - 1).optString(0);
    }

    protected static String getAnswer(int round, int index) {
        // Answers 0 to 3 sit at positions 1 to 4, after the question.
        return questions.optJSONArray(round - 1).optString(index + 1);
    }

    /**
     * -1 when the round or its index is missing, which skips the reveal.
     */
    protected static int getCorrectIndex(int round) {
        JSONArray question = questions.optJSONArray(round - 1);
        return (question == null) ? -1 : question.optInt(5, -1);
    }

    protected static void setLeaders(ArrayList<ArrayList<String>> rows) {
        // The standings being replaced become previous, so Leaders can compare the two rounds.
        previous = leaders;
        leaders = rows;
    }

    protected static int getPlayerCount() {
        return leaders.size();
    }

    /**
     * The previous round's standings (empty in round 1), as a copy Leaders may change.
     */
    protected static ArrayList<ArrayList<String>> loadPreviousRanking() {
        return copy(previous);
    }

    /**
     * The latest standings, as a copy.
     */
    protected static ArrayList<ArrayList<String>> loadLatestRanking() {
        return copy(leaders);
    }

    private static ArrayList<ArrayList<String>> copy(ArrayList<ArrayList<String>> rows) {
        // Each row is copied too, so callers can change the result without touching the stored
        // standings.
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        for (ArrayList<String> row : rows) {
            result.add(new ArrayList<>(row));
        }
        return result;
    }
}
