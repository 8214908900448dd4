package com.heytap.trace

/** How much of a call its trace keeps: nothing, the basics, or the URL up to the host, path or query. */
enum class TraceLevel { NONE, DEFAULT, HOST, URI, FULL }
