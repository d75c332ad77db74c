/*
 * Holds the outcome of a processor transaction: a success flag, transaction id, and the
 * processor's response code, authorization code and response text. Plain getters and setters fill
 * it, getGenericErrorResult builds a fixed failure, and toJsonString serialises it through
 * JsonHelper.
 */
package com.cyretra.essenzaapp.data.models.core;

import helpers.JsonHelper;

public class CommerceTransactionResult {
    private String TransactionId;
    private boolean Success;
    private String ProcessorResponseCode;
    private String ProcessorAuthorizationCode;
    private String ProcessorResponseText;

    public String getProcessorAuthorizationCode() {
        return ProcessorAuthorizationCode;
    }

    public String getProcessorResponseCode() {
        return ProcessorResponseCode;
    }

    public String getProcessorResponseText() {
        return ProcessorResponseText;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setProcessorAuthorizationCode(String processorAuthorizationCode) {
        ProcessorAuthorizationCode = processorAuthorizationCode;
    }

    public void setProcessorResponseCode(String processorResponseCode) {
        ProcessorResponseCode = processorResponseCode;
    }

    public void setProcessorResponseText(String processorResponseText) {
        ProcessorResponseText = processorResponseText;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    /**
     * Builds a failure with Success false, code "999" and a fixed message; the transaction id and
     * authorization code stay null.
     */
    public static CommerceTransactionResult getGenericErrorResult() {
        CommerceTransactionResult result = new CommerceTransactionResult();
        result.setSuccess(false);
        result.setProcessorResponseCode("999");
        result.setProcessorResponseText("An error occurred.");

        return result;
    }

    /**
     * The field names as declared, capitalised, are what JsonHelper sees when serialising.
     */
    public String toJsonString() {
        return JsonHelper.toJson(this);
    }
}
