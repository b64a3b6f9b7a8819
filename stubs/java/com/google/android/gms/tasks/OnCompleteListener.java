// Stand-in for Google Play services' task listener (a sign-in service's library, not rebuilt).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T>
{
	void onComplete(@NonNull Task<T> task);
}
