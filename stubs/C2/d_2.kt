// Stand-in for the vendor cloud-config SDK's entity field index annotation.
package C2

annotation class d_2(val index: Int)
