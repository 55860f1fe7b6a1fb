/*
 * Describes an exam by its description, declared question count and version string. Question and
 * TestVersionSet entries are appended through setQuestion and setTestVersionSet. The getters
 * return the live lists, so callers see later additions and can change the lists directly.
 */
package com.quatatec.test;

import java.util.ArrayList;
import java.util.List;

/**
 * Class describing an examination.
 */
public class Examination {

    private String description = ""; // Examination description
    /**
     * A declared count only: nothing here ties it to questions.size(), so the two can differ.
     */
    private int totalQuestions = 0;
    private String version = ""; // Version associated with exam.

    public enum QuestionType {
        
        SingleAlpha(0),
        SingleZero(1),
        SingleNumeric(2),
        TrueFalse(3),
        ShortAnswer(4),
        Numeric(5),
        Essay(6),
        MultiZero_Duplicates(7),
        MultiNumeric_Duplicates(8),
        MultiZero(9),
        MultiNumeric(10),
        MultiAlpha_Duplicates(11),
        MultiAlpha(12);
        
        /**
         * Integer code returned by questionType(), running 0 through 12 in declaration order; for
         * example, MultiAlpha is 12.
         */
        private final int mode;

        private QuestionType(int i) {
            this.mode = i;
        }

        public int questionType() {
            return mode;
        }
    }
    private List<Question> questions = new ArrayList<Question>(); // List of question objects
    private List<TestVersionSet> testVersionSets = new ArrayList<TestVersionSet>();

    public Examination(String description, int totalQuestions, String version) {
        this.description = description;
        this.totalQuestions = totalQuestions;
        this.version = version;
    }

    /**
     * Each call appends a new Question. Calling it twice with the same questionId keeps both
     * entries, in insertion order.
     */
    public void setQuestion(int questionId, QuestionType questionType, int answerCount, int responseCount) {

        Question question = new Question(questionId, questionType, answerCount, responseCount);
        
        this.questions.add(question);
        return;
    }

    public void setTestVersionSet(String receiverID, String deviceID) {
        TestVersionSet testVersionSet = new TestVersionSet(receiverID, deviceID);

        this.testVersionSets.add(testVersionSet);

        return;
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing Examination. Its
     * private constructor means only setTestVersionSet creates instances.
     */
    public class TestVersionSet {

        String receiverID = "";
        String deviceID = "";

        private TestVersionSet(String receiverID, String deviceID) {

            this.receiverID = receiverID;
            this.deviceID = deviceID;
        }

        public String getReceiverID() {

            return this.receiverID;
        }

        public String getDeviceID() {

            return this.deviceID;
        }
    }

    public List<TestVersionSet> getTestVersionSet() {

        return this.testVersionSets;
    }

    public List<Question> getQuestions() {

        return this.questions;
    }

    public String getDescription() {

        return this.description;
    }

    public int getTotalQuestions() {

        return this.totalQuestions;
    }

    public String getVersion() {

        return this.version;
    }
}
