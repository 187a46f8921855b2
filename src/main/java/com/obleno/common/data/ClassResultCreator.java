/*
 * Parcelable creator that rebuilds ClassResultData from a Parcel and allocates typed arrays. The
 * untyped interface methods hand off to the typed helpers.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ClassResultCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return createClassResult(parcel);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newClassResultArray(size);
	}

	public ClassResultData createClassResult(Parcel parcel)
	{
		return new ClassResultData(parcel);
	}

	public ClassResultData[] newClassResultArray(int size)
	{
		return new ClassResultData[size];
	}
}
