package com.hpplay.common.asyncmanager;

/**
 * One HTTP request: its address and form parameters in, the outcome in {@link #out}.
 */
public class AsyncHttpParameter {
    public final String url;
    /**
     * The form text ("a=1&b=2") sent as a POST body; null makes the request a GET.
     */
    public final String params;
    public final Out out = new Out();

    public AsyncHttpParameter(String url, String params) {
        this.url = url;
        this.params = params;
    }

    public static class Out {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_FAILED = 1;
        /**
         * 0: answered with HTTP 200, the body in the result; 1: failed, the error body or the exception in the result.
         */
        public int resultType = RESULT_FAILED;
        Object result;

        public Object getResult() {
            return result;
        }
    }
}
