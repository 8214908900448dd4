package com.oplus.blacklistapp.framework.grpc;

/**
 * Declares an empty, final class with no fields, constructors or methods.
 */
public final class GrpcStatusCodes {}
