/*
 * Rebuilds Config objects from a Parcel and sizes Config arrays; the untyped Parcelable.Creator
 * methods only delegate to the typed helpers above them.
 */
package com.evtatix.inesdk;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigCreator implements Parcelable.Creator {
	public Config createConfig(Parcel parcel) {
		return new Config(parcel);
	}

	public Config[] newConfigArray(int i) {
		return new Config[i];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createConfig(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newConfigArray(size);
	}
}
