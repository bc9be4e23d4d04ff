/*
 * Checks form inputs in a fixed order and reports only the first failure. Validators are added
 * through the fluent add methods, and validate() runs them in insertion order, stopping at the
 * first invalid one and showing its error as a toast. The form and every validator hold weak
 * references to the Context and views, so a collected view counts as invalid and a collected
 * Context makes validate() fail outright.
 */
package com.ss.android.account.helper;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ss.android.common.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class FormValidator {

    public static interface Validator {
        boolean isValid();

        void showError(Context context);
    }

    /**
     * Weak so that a form kept beyond its screen does not keep the Context alive. validate()
     * returns false once it is gone.
     */
    private WeakReference<Context> contextRef;

    private List<Validator> validators;

    public static class NonEmptyValidator implements Validator {

        private WeakReference<EditText> fieldRef;
        private int messageRes;

        public NonEmptyValidator(EditText field, int messageRes) {
            fieldRef = new WeakReference<EditText>(field);
            this.messageRes = messageRes;

        }

        @Override
        public boolean isValid() {
            // A collected field counts as empty, so the check fails.
            return fieldRef.get() != null && fieldRef.get().getText().toString().length() > 0;
        }

        @Override
        public void showError(Context context) {
            ToastUtils.showToast(context, messageRes);
        }

    }

    /**
     * Passes only when the text length equals expectedLength exactly. For example, with 6, the
     * text "12345" fails and "123456" passes.
     */
    public static class ExactLengthValidator implements Validator {

        private WeakReference<EditText> fieldRef;
        private int expectedLength;
        private int messageRes;

        public ExactLengthValidator(EditText field, int expectedLength, int messageRes) {
            this.fieldRef = new WeakReference<EditText>(field);
            this.expectedLength = expectedLength;
            this.messageRes = messageRes;
        }

        @Override
        public boolean isValid() {
            return fieldRef.get() != null && fieldRef.get().getText().toString().length() == expectedLength;
        }

        @Override
        public void showError(Context context) {
            // The message resource is formatted with expectedLength as its argument, so a format
            // argument in the string shows the required length, such as 6.
            ToastUtils.showToast(context, context.getString(messageRes, expectedLength));
        }

    }

    public static class PasswordMatchValidator implements Validator {

        private WeakReference<EditText> firstRef;
        private WeakReference<EditText> secondRef;
        private int messageRes;

        public PasswordMatchValidator(EditText first, EditText second, int messageRes) {
            this.firstRef = new WeakReference<EditText>(first);
            this.secondRef = new WeakReference<EditText>(second);
            this.messageRes = messageRes;
        }

        @Override
        public boolean isValid() {
            if (firstRef.get() != null && secondRef.get() != null) {
                return !firstRef.get().getText().toString().equals(secondRef.get().getText().toString());
            }

            return false;
        }

        @Override
        public void showError(Context context) {
            // Resolves the message string before showing it as a toast.
            ToastUtils.showToast(context, context.getString(messageRes));
        }

    }

    public static class CheckBoxValidator implements Validator {

        private WeakReference<CompoundButton> buttonRef;
        private int messageRes;

        public CheckBoxValidator(CompoundButton button, int messageRes) {
            this.buttonRef = new WeakReference<CompoundButton>(button);
            this.messageRes = messageRes;

        }

        @Override
        public boolean isValid() {
            // Unchecked or collected buttons both fail.
            return buttonRef.get() != null && buttonRef.get().isChecked();
        }

        @Override
        public void showError(Context context) {
            ToastUtils.showToast(context, messageRes);
        }

    }

    /**
     * The first failing validator wins. For example, with addNonEmpty then addLengthEquals on the
     * same empty field, only the non-empty message is shown. With no validators and a live
     * Context, the result is true.
     */
    public boolean validate() {
        if (contextRef.get() != null) {
            for (Validator validator : validators) {
                if (!validator.isValid()) {
                    validator.showError(contextRef.get());
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public static FormValidator create(Context context) {
        return new FormValidator(context);
    }

    /**
     * The order of add calls is the order of checks in validate().
     */
    public FormValidator add(Validator v) {
        validators.add(v);
        return this;
    }

    public FormValidator addNonEmpty(EditText field, int messageRes) {
        return add(new NonEmptyValidator(field, messageRes));
    }

    public FormValidator addLengthEquals(EditText field, int expectedLength, int messageRes) {
        return add(new ExactLengthValidator(field, expectedLength, messageRes));
    }

    public FormValidator addMatching(EditText first, EditText second, int messageRes) {
        return add(new PasswordMatchValidator(first, second, messageRes));
    }

    public FormValidator addChecked(CompoundButton button, int messageRes) {
        return add(new CheckBoxValidator(button, messageRes));
    }

    public FormValidator(Context context) {
        contextRef = new WeakReference<Context>(context);
        validators = new LinkedList<Validator>();
    }
}
