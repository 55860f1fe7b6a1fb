/*
 * Holds one question's ID, type, answer count and response count. The package-private constructor,
 * which Examination.setQuestion calls, sets these values, and the getters only read them.
 */
package com.quatatec.test;

/**
 * Container for the questions and types.
 *
 */
public class Question {

    int questionId = 0;
    Examination.QuestionType questionType;
    int answerCount = 0;
    int responseCount = 0;

    /**
     * Package-private, so code outside this package gets Questions only through
     * Examination.getQuestions.
     */
    Question(int questionId, Examination.QuestionType questionType, int answerCount, int responseCount) {
        
        this.questionId = questionId;
        this.questionType = questionType;
        this.answerCount = answerCount;
        this.responseCount = responseCount;

        return;
    }

    public Examination.QuestionType getQuestionType(){
        
        return this.questionType;
    }
    
    public int getQuestionId(){
        
        return this.questionId;
    }

    public int getAnswerCount(){
        
        return this.answerCount;
    }

    public int getResponseCount(){
        
        return this.responseCount;
    }
}
