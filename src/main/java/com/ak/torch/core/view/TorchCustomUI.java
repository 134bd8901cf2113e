/*
 * Declares a hook for showing a dialog through host-provided UI: showDialog receives a
 * TorchAdDialog carrying the title, message, whether a touch outside may cancel, and a
 * DialogListener for the two answers.
 */
package com.ak.torch.core.view;

/**
 * 自定义View 接口
 */
public interface TorchCustomUI
{
    /**
     *
     * @param torchAdDialog 自定义dialog需要展示的的内容和点击事件回调过来的实例
     */
    boolean showDialog(TorchAdDialog torchAdDialog);

    /**
     * Fields are set only in the constructor and read through getters; nothing here checks them
     * for null, including the listener.
     */
    class TorchAdDialog
    {
        /**
         * 对话框标题
         */
        private String mTitle;

        /**
         * 对话框内容
         */
        private String mMessage;

        /**
         * 是否能点击外部取消弹窗
         */
        private boolean mCancelableOnTouchOutside;

        /**
         * 对话框 点击 和取消回调
         */
        private DialogListener mDialogListener;

        public TorchAdDialog(String title,
                             String message,
                             boolean cancelableOnTouchOutside,
                             DialogListener dialogListener)
        {
            this.mTitle = title;
            this.mMessage = message;
            this.mCancelableOnTouchOutside = cancelableOnTouchOutside;
            this.mDialogListener = dialogListener;
        }

        public String getTitle()
        {
            return mTitle;
        }

        public String getMessage()
        {
            return mMessage;
        }

        public boolean isCancelableOnTouchOutside()
        {
            return mCancelableOnTouchOutside;
        }

        public DialogListener getDialogListener()
        {
            return mDialogListener;
        }
    }

    /**
     * 对话框 点击 和取消回调
     */
    interface DialogListener
    {
        /**
         * Receives the confirming answer; onDialogNo receives the other one.
         */
        void onDialogYes();

        void onDialogNo();
    }
}
