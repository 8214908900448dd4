package com.heytap.cloudkit.libcommon.bean.io;

import androidx.annotation.Keep;

/** One slice rule for large files, kept in a CloudSliceRule's list. */
@Keep
public class LargeFileRules {
}
