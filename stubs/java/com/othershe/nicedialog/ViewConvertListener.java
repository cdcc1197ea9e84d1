// Stand-in for NiceDialog's ViewConvertListener (not served): fills in the dialog's views.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
