/*
 * Holds a sampling ratio, an update period and an upload URL, each tagged with a field index.
 */
package com.heytap.okhttp.trace

import C2.d_2 as FieldIndex
import n.a_2 as Entity

@Entity
data class SampleRatioEntity constructor(
  @FieldIndex(index = 1)
  val sampleRatio: Int = 0,
  @FieldIndex(index = 2)
  val updatePeriod: Int = 0,
  @FieldIndex(index = 3)
  val uploadUrl: String = ""
)
