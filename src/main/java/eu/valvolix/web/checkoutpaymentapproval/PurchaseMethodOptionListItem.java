/*
 * Builds one row view for a payment-method option. The constructor inflates a layout into the row
 * itself. It then fills the logo, the status image and the title through lookups on the shared
 * base activity, keyed by the data object's method id, type and payment status. The short details
 * summary is shown only when it is non-null. Any exception while filling is caught and logged when
 * logging is enabled, so the row can be left partly filled.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.PaymentsMethodsOptionsResultsDO;

public class PurchaseMethodOptionListItem extends LinearLayout {

	private TextView mTitleTextView;

	private TextView mInfoTextView;

	private ImageView mPaymentMethodIconImageView;

	private ImageView mNextIconImageView;

	public static final int PAYMENT_METHODS_LIST_ITEM_ADD = 0;

	public static final int PAYMENT_METHODS_LIST_ITEM_METHOD = 1;

	public boolean isSelected = false;

	/**
	 * The data object this row renders, kept on the row after construction.
	 */
	public PaymentsMethodsOptionsResultsDO mPlayerPaymentMethodDO;

	public PurchaseMethodOptionListItem(Context context, PaymentsMethodsOptionsResultsDO paymentMethod) {

		super(context);

		mPlayerPaymentMethodDO = paymentMethod;

		// Get a reference for the layout to inflate
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout as children of this LinearLayout,
		// and the returned view is this row, so the lookups below search only inside it.
		View view = layoutInflater.inflate(R.layout.purchase_method_option_list_item, this);

		mTitleTextView = (TextView) view.findViewById(R.id.selectPurchaseOptionPaymentTitleTextView);
		mInfoTextView = (TextView) view.findViewById(R.id.selectPurchaseOptionPaymentInfoTextView);
		mPaymentMethodIconImageView = (ImageView) view.findViewById(R.id.selectPurchaseOptionLogoImageView);
		mNextIconImageView = (ImageView) view.findViewById(R.id.selectPurchaseOptionIconNextImageView);

		// A null data object throws at its first field access, here or in the logging above, and
		// lands in the catch below. The row then keeps the layout's defaults.
		try {

			if(Settings.useLogger) {

				Log.w("Lotto:", "PurchaseMethodOptionListItem mPlayerPaymentMethodDO.PaymentMethodID: " + mPlayerPaymentMethodDO.PaymentMethodId);
			}

			if(Settings.useLogger) {

				Log.w("Lotto:", "PurchaseMethodOptionListItem mPlayerPaymentMethodDO.PaymentMethodType: " + mPlayerPaymentMethodDO.PaymentMethodType);
			}

			// The logo and the title use the same id and type pair, so a row's icon and title
			// always come from the same method.
			mPaymentMethodIconImageView.setImageDrawable(BaseActivity.getBaseActivity().paymentMethodIdImage(mPlayerPaymentMethodDO.PaymentMethodId, mPlayerPaymentMethodDO.PaymentMethodType));
			mNextIconImageView.setImageDrawable(BaseActivity.getBaseActivity().paymentMethodEnabledImage(mPlayerPaymentMethodDO.PaymentStatus));
			mTitleTextView.setText(BaseActivity.getBaseActivity().paymentMethodTitleText(mPlayerPaymentMethodDO.PaymentMethodId, mPlayerPaymentMethodDO.PaymentMethodType));

			// With a null summary the info view keeps whatever visibility and text the layout
			// gives it.
			if(mPlayerPaymentMethodDO.PaymentDetailsSummaryShort != null) {

				mInfoTextView.setVisibility(View.VISIBLE);
				mInfoTextView.setText(mPlayerPaymentMethodDO.PaymentDetailsSummaryShort);
			}

		} catch(Exception ex) {

			if(Settings.useLogger) {

				Log.w("Lotto:", "PurchaseMethodOptionListItem Exception: " + ex.getMessage());
			}
		}
	}
}
