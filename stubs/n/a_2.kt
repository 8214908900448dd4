// Stand-in for the vendor cloud-config SDK's entity annotation.
package n

annotation class a_2
