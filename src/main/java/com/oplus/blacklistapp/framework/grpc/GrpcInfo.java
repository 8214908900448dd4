package com.oplus.blacklistapp.framework.grpc;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.AnyProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

public final class GrpcInfo {
    private static final Descriptors.Descriptor internal_static_RequestChat_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_RequestChat_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_ResponseChat_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_ResponseChat_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorStrings = {"\n\u000eGrpcInfo.proto\u001a\u0019google/protobuf/any.proto\"k\n\u000bRequestChat\u0012\u000b\n\u0003uri\u0018\u0001 \u0001(\t\u0012\u0012\n\nprojection\u0018\u0002 \u0003(\t\u0012\u0011\n\tselection\u0018\u0003 \u0001(\t\u0012\u0015\n\rselectionArgs\u0018\u0004 \u0003(\t\u0012\u0011\n\tsortOrder\u0018\u0005 \u0001(\t\"\u001e\n\fResponseChat\u0012\u000e\n\u0006result\u0018\u0001 \u0001(\t2E\n\tRouteChat\u00128\n\u0004chat\u0012\u0014.google.protobuf.Any\u001a\u0014.google.protobuf.Any\"\u0000(\u00010\u0001B'\n%com.oplus.blacklistapp.framework.grpcb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                GrpcInfo.setDescriptor(root);
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorStrings, new Descriptors.FileDescriptor[]{AnyProto.getDescriptor()}, assigner);
        internal_static_RequestChat_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        String[] requestChatFieldNames = {"Uri", "Projection", "Selection", "SelectionArgs", "SortOrder"};
        internal_static_RequestChat_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_RequestChat_descriptor, requestChatFieldNames);
        internal_static_ResponseChat_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
        String[] responseChatFieldNames = {"Result"};
        internal_static_ResponseChat_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_ResponseChat_descriptor, responseChatFieldNames);
        AnyProto.getDescriptor();
    }

    private GrpcInfo() {
    }

    public static Descriptors.Descriptor
    getRequestChatDescriptor() {
        return internal_static_RequestChat_descriptor;
    }

    public static GeneratedMessageV3.FieldAccessorTable
    getRequestChatFieldAccessorTable() {
        return internal_static_RequestChat_fieldAccessorTable;
    }

    public static Descriptors.Descriptor
    getResponseChatDescriptor() {
        return internal_static_ResponseChat_descriptor;
    }

    public static GeneratedMessageV3.FieldAccessorTable
    getResponseChatFieldAccessorTable() {
        return internal_static_ResponseChat_fieldAccessorTable;
    }

    public static void setDescriptor(Descriptors.FileDescriptor descriptor) {
        GrpcInfo.descriptor = descriptor;
    }

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public interface RequestChatOrBuilder extends MessageOrBuilder {
        String getProjection(int i);

        ByteString getProjectionBytes(int i);

        int getProjectionCount();

        List<String> getProjectionList();

        String getSelection();

        String getSelectionArgs(int i);

        ByteString getSelectionArgsBytes(int i);

        int getSelectionArgsCount();

        List<String> getSelectionArgsList();

        ByteString getSelectionBytes();

        String getSortOrder();

        ByteString getSortOrderBytes();

        String getUri();

        ByteString getUriBytes();
    }

    public interface ResponseChatOrBuilder extends MessageOrBuilder {
        String getResult();

        ByteString getResultBytes();
    }

    public static final class RequestChat extends GeneratedMessageV3 implements RequestChatOrBuilder {
        public static final int PROJECTION_FIELD_NUMBER = 2;
        public static final int SELECTIONARGS_FIELD_NUMBER = 4;
        public static final int SELECTION_FIELD_NUMBER = 3;
        public static final int SORTORDER_FIELD_NUMBER = 5;
        public static final int URI_FIELD_NUMBER = 1;
        private static final RequestChat DEFAULT_INSTANCE = new RequestChat();
        private static final Parser<RequestChat> PARSER = new AbstractParser<RequestChat>() {
            @Override // com.google.protobuf.Parser
            public RequestChat parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new RequestChat(input, extensionRegistry, (GrpcCallOptions) null);
            }
        };
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private byte memoizedIsInitialized;
        private volatile Object selection_;
        private volatile Object sortOrder_;
        private volatile Object uri_;
        private LazyStringList projection_;
        private LazyStringList selectionArgs_;

        private RequestChat(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        // The second parameter only selects this overload.
        public RequestChat(GeneratedMessageV3.Builder builder, GrpcCallOptions marker) {
            this(builder);
        }

        private RequestChat() {
            this.memoizedIsInitialized = -1;
            this.uri_ = "";
            this.projection_ = LazyStringArrayList.EMPTY;
            this.selection_ = "";
            this.selectionArgs_ = LazyStringArrayList.EMPTY;
            this.sortOrder_ = "";
        }

        // The third parameter only selects this overload.
        public RequestChat(CodedInputStream input, ExtensionRegistryLite extensionRegistry, GrpcCallOptions marker) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        private RequestChat(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            int mutable_bitField0_ = 0;
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.uri_ = input.readStringRequireUtf8();
                        } else if (tag == 18) {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 2) == 0) {
                                this.projection_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 2;
                            }
                            this.projection_.add(s);
                        } else if (tag == 26) {
                            this.selection_ = input.readStringRequireUtf8();
                        } else if (tag == 34) {
                            String s2 = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 8) == 0) {
                                this.selectionArgs_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 8;
                            }
                            this.selectionArgs_.add(s2);
                        } else if (tag == 42) {
                            this.sortOrder_ = input.readStringRequireUtf8();
                        } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable throwable) {
                    if ((mutable_bitField0_ & 2) != 0) {
                        this.projection_ = this.projection_.getUnmodifiableView();
                    }
                    if ((mutable_bitField0_ & 8) != 0) {
                        this.selectionArgs_ = this.selectionArgs_.getUnmodifiableView();
                    }
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw throwable;
                }
            }
            if ((mutable_bitField0_ & 2) != 0) {
                this.projection_ = this.projection_.getUnmodifiableView();
            }
            if ((mutable_bitField0_ & 8) != 0) {
                this.selectionArgs_ = this.selectionArgs_.getUnmodifiableView();
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return GrpcInfo.getRequestChatDescriptor();
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GrpcInfo.getRequestChatFieldAccessorTable().ensureFieldAccessorsInitialized(RequestChat.class, Builder.class);
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public String getUri() {
            Object ref = this.uri_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.uri_ = s;
            return s;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public ByteString
        getUriBytes() {
            Object ref = this.uri_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.uri_ = b;
            return b;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public ProtocolStringList
        getProjectionList() {
            return this.projection_;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public int getProjectionCount() {
            return this.projection_.size();
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public String getProjection(int index) {
            return this.projection_.get(index);
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public ByteString getProjectionBytes(int index) {
            return this.projection_.getByteString(index);
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public String getSelection() {
            Object ref = this.selection_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.selection_ = s;
            return s;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public ByteString
        getSelectionBytes() {
            Object ref = this.selection_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.selection_ = b;
            return b;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public ProtocolStringList
        getSelectionArgsList() {
            return this.selectionArgs_;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public int getSelectionArgsCount() {
            return this.selectionArgs_.size();
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public String getSelectionArgs(int index) {
            return this.selectionArgs_.get(index);
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public ByteString getSelectionArgsBytes(int index) {
            return this.selectionArgs_.getByteString(index);
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public String getSortOrder() {
            Object ref = this.sortOrder_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.sortOrder_ = s;
            return s;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
        public ByteString
        getSortOrderBytes() {
            Object ref = this.sortOrder_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.sortOrder_ = b;
            return b;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getUriBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.uri_);
            }
            for (int i = 0; i < this.projection_.size(); i++) {
                GeneratedMessageV3.writeString(output, 2, this.projection_.getRaw(i));
            }
            if (!getSelectionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.selection_);
            }
            for (int i2 = 0; i2 < this.selectionArgs_.size(); i2++) {
                GeneratedMessageV3.writeString(output, 4, this.selectionArgs_.getRaw(i2));
            }
            if (!getSortOrderBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, this.sortOrder_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int i;
            int dataSize;
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            if (getUriBytes().isEmpty()) {
                i = 0;
            } else {
                i = GeneratedMessageV3.computeStringSize(1, this.uri_) + 0;
            }
            int dataSize2 = 0;
            for (int i2 = 0; i2 < this.projection_.size(); i2++) {
                dataSize2 += GeneratedMessageV3.computeStringSizeNoTag(this.projection_.getRaw(i2));
            }
            int size2 = i + dataSize2 + (getProjectionList().size() * 1);
            if (!getSelectionBytes().isEmpty()) {
                size2 += GeneratedMessageV3.computeStringSize(3, this.selection_);
            }
            int dataSize3 = 0;
            for (int i3 = 0; i3 < this.selectionArgs_.size(); i3++) {
                dataSize3 += GeneratedMessageV3.computeStringSizeNoTag(this.selectionArgs_.getRaw(i3));
            }
            int size3 = size2 + dataSize3 + (getSelectionArgsList().size() * 1);
            if (!getSortOrderBytes().isEmpty()) {
                dataSize = size3 + GeneratedMessageV3.computeStringSize(5, this.sortOrder_);
            } else {
                dataSize = size3;
            }
            int size4 = dataSize + this.unknownFields.getSerializedSize();
            this.memoizedSize = size4;
            return size4;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof RequestChat)) {
                return super.equals(obj);
            }
            RequestChat other = (RequestChat) obj;
            return getUri().equals(other.getUri()) && getProjectionList().equals(other.getProjectionList()) && getSelection().equals(other.getSelection()) && getSelectionArgsList().equals(other.getSelectionArgsList()) && getSortOrder().equals(other.getSortOrder()) && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash = 779 + getDescriptor().hashCode();
            hash = (hash * 37) + 1;
            hash = (hash * 53) + getUri().hashCode();
            if (getProjectionCount() > 0) {
                hash = (hash * 37) + 2;
                hash = (hash * 53) + getProjectionList().hashCode();
            }
            hash = (hash * 37) + 3;
            hash = (hash * 53) + getSelection().hashCode();
            if (getSelectionArgsCount() > 0) {
                hash = (hash * 37) + 4;
                hash = (hash * 53) + getSelectionArgsList().hashCode();
            }
            hash = (hash * 37) + 5;
            hash = (hash * 53) + getSortOrder().hashCode();
            hash = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public static RequestChat
        parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RequestChat
        parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RequestChat
        parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RequestChat
        parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RequestChat
        parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RequestChat
        parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RequestChat
        parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static RequestChat
        parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static RequestChat
        parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static RequestChat
        parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static RequestChat
        parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static RequestChat
        parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder
        newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder
        newBuilder(RequestChat prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder((GrpcChannelOptions) null);
            }
            return new Builder((GrpcChannelOptions) null).mergeFrom(this);
        }

        @Override
        public Builder
        newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent, null);
        }

        public static RequestChat
        getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<RequestChat>
        parser() {
            return PARSER;
        }

        @Override
        public Parser<RequestChat>
        getParserForType() {
            return PARSER;
        }

        @Override
        public RequestChat
        getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        // Static accessors for the raw field values, used by the builder.
        public static LazyStringList getProjectionField(RequestChat chat) {
            return chat.projection_;
        }

        public static LazyStringList getSelectionArgsField(RequestChat chat) {
            return chat.selectionArgs_;
        }

        public static Object getSelectionField(RequestChat chat) {
            return chat.selection_;
        }

        public static Object getSortOrderField(RequestChat chat) {
            return chat.sortOrder_;
        }

        public static Object getUriField(RequestChat chat) {
            return chat.uri_;
        }

        public static void setBitField(RequestChat chat, int bitField0_) {
            chat.bitField0_ = bitField0_;
        }

        public static void setProjectionField(RequestChat chat, LazyStringList projection_) {
            chat.projection_ = projection_;
        }

        public static void setSelectionArgsField(RequestChat chat, LazyStringList selectionArgs_) {
            chat.selectionArgs_ = selectionArgs_;
        }

        public static void setSelectionField(RequestChat chat, Object selection_) {
            chat.selection_ = selection_;
        }

        public static void setSortOrderField(RequestChat chat, Object sortOrder_) {
            chat.sortOrder_ = sortOrder_;
        }

        public static void setUriField(RequestChat chat, Object uri_) {
            chat.uri_ = uri_;
        }

        public static Parser rawParser() {
            return PARSER;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements RequestChatOrBuilder {
            private int bitField0_;
            private Object selection_;
            private Object sortOrder_;
            private Object uri_;
            private LazyStringList projection_;
            private LazyStringList selectionArgs_;

            private Builder() {
                this.uri_ = "";
                this.projection_ = LazyStringArrayList.EMPTY;
                this.selection_ = "";
                this.selectionArgs_ = LazyStringArrayList.EMPTY;
                this.sortOrder_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.uri_ = "";
                this.projection_ = LazyStringArrayList.EMPTY;
                this.selection_ = "";
                this.selectionArgs_ = LazyStringArrayList.EMPTY;
                this.sortOrder_ = "";
                maybeForceBuilderInitialization();
            }

            // The marker parameter only selects this overload.
            public Builder(GrpcChannelOptions marker) {
                this();
            }

            public Builder(GeneratedMessageV3.BuilderParent parent, GrpcChannelOptions marker) {
                this(parent);
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return GrpcInfo.getRequestChatDescriptor();
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return GrpcInfo.getRequestChatFieldAccessorTable().ensureFieldAccessorsInitialized(RequestChat.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.uri_ = "";
                this.projection_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -3;
                this.selection_ = "";
                this.selectionArgs_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -9;
                this.sortOrder_ = "";
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return GrpcInfo.getRequestChatDescriptor();
            }

            @Override
            public RequestChat
            getDefaultInstanceForType() {
                return RequestChat.getDefaultInstance();
            }

            @Override
            public RequestChat
            build() {
                RequestChat result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public RequestChat
            buildPartial() {
                RequestChat result = new RequestChat(this, (GrpcCallOptions) null);
                RequestChat.setUriField(result, this.uri_);
                if ((this.bitField0_ & 2) != 0) {
                    this.projection_ = this.projection_.getUnmodifiableView();
                    this.bitField0_ &= -3;
                }
                RequestChat.setProjectionField(result, this.projection_);
                RequestChat.setSelectionField(result, this.selection_);
                if ((this.bitField0_ & 8) != 0) {
                    this.selectionArgs_ = this.selectionArgs_.getUnmodifiableView();
                    this.bitField0_ &= -9;
                }
                RequestChat.setSelectionArgsField(result, this.selectionArgs_);
                RequestChat.setSortOrderField(result, this.sortOrder_);
                RequestChat.setBitField(result, 0);
                onBuilt();
                return result;
            }

            @Override
            public Builder
            clone() {
                return super.clone();
            }

            @Override
            public Builder
            setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder
            clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder
            clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder
            setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder
            addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder
            mergeFrom(Message other) {
                if (other instanceof RequestChat) {
                    return mergeFrom((RequestChat) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder
            mergeFrom(RequestChat other) {
                if (other == RequestChat.getDefaultInstance()) {
                    return this;
                }
                if (!other.getUri().isEmpty()) {
                    this.uri_ = RequestChat.getUriField(other);
                    onChanged();
                }
                if (!RequestChat.getProjectionField(other).isEmpty()) {
                    if (this.projection_.isEmpty()) {
                        this.projection_ = RequestChat.getProjectionField(other);
                        this.bitField0_ &= -3;
                    } else {
                        ensureProjectionIsMutable();
                        this.projection_.addAll(RequestChat.getProjectionField(other));
                    }
                    onChanged();
                }
                if (!other.getSelection().isEmpty()) {
                    this.selection_ = RequestChat.getSelectionField(other);
                    onChanged();
                }
                if (!RequestChat.getSelectionArgsField(other).isEmpty()) {
                    if (this.selectionArgs_.isEmpty()) {
                        this.selectionArgs_ = RequestChat.getSelectionArgsField(other);
                        this.bitField0_ &= -9;
                    } else {
                        ensureSelectionArgsIsMutable();
                        this.selectionArgs_.addAll(RequestChat.getSelectionArgsField(other));
                    }
                    onChanged();
                }
                if (!other.getSortOrder().isEmpty()) {
                    this.sortOrder_ = RequestChat.getSortOrderField(other);
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder
            mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                RequestChat parsedMessage = null;
                try {
                    parsedMessage = (RequestChat) RequestChat.rawParser().parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (RequestChat) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public String getUri() {
                Object ref = this.uri_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.uri_ = s;
                return s;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public ByteString
            getUriBytes() {
                Object ref = this.uri_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.uri_ = b;
                return b;
            }

            public Builder
            setUri(String value) {
                Objects.requireNonNull(value);
                this.uri_ = value;
                onChanged();
                return this;
            }

            public Builder
            clearUri() {
                this.uri_ = RequestChat.getDefaultInstance().getUri();
                onChanged();
                return this;
            }

            public Builder
            setUriBytes(ByteString value) {
                Objects.requireNonNull(value);
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.uri_ = value;
                onChanged();
                return this;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public ProtocolStringList
            getProjectionList() {
                return this.projection_.getUnmodifiableView();
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public int getProjectionCount() {
                return this.projection_.size();
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public String getProjection(int index) {
                return this.projection_.get(index);
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public ByteString getProjectionBytes(int index) {
                return this.projection_.getByteString(index);
            }

            public Builder
            setProjection(int index, String value) {
                Objects.requireNonNull(value);
                ensureProjectionIsMutable();
                this.projection_.set(index, value);
                onChanged();
                return this;
            }

            public Builder
            addProjection(String value) {
                Objects.requireNonNull(value);
                ensureProjectionIsMutable();
                this.projection_.add(value);
                onChanged();
                return this;
            }

            public Builder
            addAllProjection(Iterable<String> values) {
                ensureProjectionIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.projection_);
                onChanged();
                return this;
            }

            public Builder
            clearProjection() {
                this.projection_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -3;
                onChanged();
                return this;
            }

            public Builder
            addProjectionBytes(ByteString value) {
                Objects.requireNonNull(value);
                AbstractMessageLite.checkByteStringIsUtf8(value);
                ensureProjectionIsMutable();
                this.projection_.add(value);
                onChanged();
                return this;
            }

            private void ensureProjectionIsMutable() {
                if ((this.bitField0_ & 2) == 0) {
                    this.projection_ = new LazyStringArrayList(this.projection_);
                    this.bitField0_ |= 2;
                }
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public String getSelection() {
                Object ref = this.selection_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.selection_ = s;
                return s;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public ByteString
            getSelectionBytes() {
                Object ref = this.selection_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.selection_ = b;
                return b;
            }

            public Builder
            setSelection(String value) {
                Objects.requireNonNull(value);
                this.selection_ = value;
                onChanged();
                return this;
            }

            public Builder
            clearSelection() {
                this.selection_ = RequestChat.getDefaultInstance().getSelection();
                onChanged();
                return this;
            }

            public Builder
            setSelectionBytes(ByteString value) {
                Objects.requireNonNull(value);
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.selection_ = value;
                onChanged();
                return this;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public ProtocolStringList
            getSelectionArgsList() {
                return this.selectionArgs_.getUnmodifiableView();
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public int getSelectionArgsCount() {
                return this.selectionArgs_.size();
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public String getSelectionArgs(int index) {
                return this.selectionArgs_.get(index);
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public ByteString getSelectionArgsBytes(int index) {
                return this.selectionArgs_.getByteString(index);
            }

            public Builder
            setSelectionArgs(int index, String value) {
                Objects.requireNonNull(value);
                ensureSelectionArgsIsMutable();
                this.selectionArgs_.set(index, value);
                onChanged();
                return this;
            }

            public Builder
            addSelectionArgs(String value) {
                Objects.requireNonNull(value);
                ensureSelectionArgsIsMutable();
                this.selectionArgs_.add(value);
                onChanged();
                return this;
            }

            public Builder
            addAllSelectionArgs(Iterable<String> values) {
                ensureSelectionArgsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.selectionArgs_);
                onChanged();
                return this;
            }

            public Builder
            clearSelectionArgs() {
                this.selectionArgs_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -9;
                onChanged();
                return this;
            }

            public Builder
            addSelectionArgsBytes(ByteString value) {
                Objects.requireNonNull(value);
                AbstractMessageLite.checkByteStringIsUtf8(value);
                ensureSelectionArgsIsMutable();
                this.selectionArgs_.add(value);
                onChanged();
                return this;
            }

            private void ensureSelectionArgsIsMutable() {
                if ((this.bitField0_ & 8) == 0) {
                    this.selectionArgs_ = new LazyStringArrayList(this.selectionArgs_);
                    this.bitField0_ |= 8;
                }
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public String getSortOrder() {
                Object ref = this.sortOrder_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.sortOrder_ = s;
                return s;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.RequestChatOrBuilder
            public ByteString
            getSortOrderBytes() {
                Object ref = this.sortOrder_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.sortOrder_ = b;
                return b;
            }

            public Builder
            setSortOrder(String value) {
                Objects.requireNonNull(value);
                this.sortOrder_ = value;
                onChanged();
                return this;
            }

            public Builder
            clearSortOrder() {
                this.sortOrder_ = RequestChat.getDefaultInstance().getSortOrder();
                onChanged();
                return this;
            }

            public Builder
            setSortOrderBytes(ByteString value) {
                Objects.requireNonNull(value);
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.sortOrder_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder
            setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder
            mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }
    }

    public static final class ResponseChat extends GeneratedMessageV3 implements ResponseChatOrBuilder {
        public static final int RESULT_FIELD_NUMBER = 1;
        private static final ResponseChat DEFAULT_INSTANCE = new ResponseChat();
        private static final Parser<ResponseChat> PARSER = new AbstractParser<ResponseChat>() {
            @Override // com.google.protobuf.Parser
            public ResponseChat parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ResponseChat(input, extensionRegistry, (GrpcStatusCodes) null);
            }
        };
        private static final long serialVersionUID = 0;
        private byte memoizedIsInitialized;
        private volatile Object result_;

        private ResponseChat(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        // The second parameter only selects this overload.
        public ResponseChat(GeneratedMessageV3.Builder builder, GrpcStatusCodes marker) {
            this(builder);
        }

        private ResponseChat() {
            this.memoizedIsInitialized = -1;
            this.result_ = "";
        }

        private ResponseChat(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.result_ = input.readStringRequireUtf8();
                        } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable throwable) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw throwable;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return GrpcInfo.getResponseChatDescriptor();
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GrpcInfo.getResponseChatFieldAccessorTable().ensureFieldAccessorsInitialized(ResponseChat.class, Builder.class);
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.ResponseChatOrBuilder
        public String getResult() {
            Object ref = this.result_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.result_ = s;
            return s;
        }

        @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.ResponseChatOrBuilder
        public ByteString
        getResultBytes() {
            Object ref = this.result_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.result_ = b;
            return b;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getResultBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.result_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if (!getResultBytes().isEmpty()) {
                size2 = 0 + GeneratedMessageV3.computeStringSize(1, this.result_);
            }
            int serializedSize = size2 + this.unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ResponseChat)) {
                return super.equals(obj);
            }
            ResponseChat other = (ResponseChat) obj;
            return getResult().equals(other.getResult()) && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hashCode = ((getResult().hashCode() + ((((getDescriptor().hashCode() + 779) * 37) + 1) * 53)) * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hashCode;
            return hashCode;
        }

        public static ResponseChat
        parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ResponseChat
        parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ResponseChat
        parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ResponseChat
        parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ResponseChat
        parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ResponseChat
        parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ResponseChat
        parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ResponseChat
        parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ResponseChat
        parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static ResponseChat
        parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ResponseChat
        parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ResponseChat
        parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder
        newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder
        newBuilder(ResponseChat prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder((GrpcInterceptors) null);
            }
            return new Builder((GrpcInterceptors) null).mergeFrom(this);
        }

        @Override
        public Builder
        newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent, null);
        }

        public static ResponseChat
        getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ResponseChat>
        parser() {
            return PARSER;
        }

        @Override
        public Parser<ResponseChat>
        getParserForType() {
            return PARSER;
        }

        @Override
        public ResponseChat
        getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        // The third parameter only selects this overload.
        public ResponseChat(CodedInputStream input, ExtensionRegistryLite extensionRegistry, GrpcStatusCodes marker) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ResponseChatOrBuilder {
            private Object result_;

            private Builder() {
                this.result_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.result_ = "";
                maybeForceBuilderInitialization();
            }

            // The marker parameter only selects this overload.
            public Builder(GrpcInterceptors marker) {
                this();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return GrpcInfo.getResponseChatDescriptor();
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return GrpcInfo.getResponseChatFieldAccessorTable().ensureFieldAccessorsInitialized(ResponseChat.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.result_ = "";
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return GrpcInfo.getResponseChatDescriptor();
            }

            @Override
            public ResponseChat
            getDefaultInstanceForType() {
                return ResponseChat.getDefaultInstance();
            }

            @Override
            public ResponseChat
            build() {
                ResponseChat result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public ResponseChat
            buildPartial() {
                ResponseChat result = new ResponseChat(this, (GrpcStatusCodes) null);
                ResponseChat.setResultField(result, this.result_);
                onBuilt();
                return result;
            }

            @Override
            public Builder
            clone() {
                return super.clone();
            }

            @Override
            public Builder
            setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder
            clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder
            clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder
            setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder
            addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder
            mergeFrom(Message other) {
                if (other instanceof ResponseChat) {
                    return mergeFrom((ResponseChat) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder
            mergeFrom(ResponseChat other) {
                if (other == ResponseChat.getDefaultInstance()) {
                    return this;
                }
                if (!other.getResult().isEmpty()) {
                    this.result_ = ResponseChat.getResultField(other);
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder
            mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ResponseChat parsedMessage = null;
                try {
                    parsedMessage = (ResponseChat) ResponseChat.rawParser().parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ResponseChat) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.ResponseChatOrBuilder
            public String getResult() {
                Object ref = this.result_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.result_ = s;
                return s;
            }

            @Override // com.oplus.blacklistapp.framework.grpc.GrpcInfo.ResponseChatOrBuilder
            public ByteString
            getResultBytes() {
                Object ref = this.result_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.result_ = b;
                return b;
            }

            public Builder
            setResult(String value) {
                Objects.requireNonNull(value);
                this.result_ = value;
                onChanged();
                return this;
            }

            public Builder
            clearResult() {
                this.result_ = ResponseChat.getDefaultInstance().getResult();
                onChanged();
                return this;
            }

            public Builder
            setResultBytes(ByteString value) {
                Objects.requireNonNull(value);
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.result_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder
            setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder
            mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public Builder(GeneratedMessageV3.BuilderParent parent, GrpcInterceptors marker) {
                this(parent);
            }
        }

        // Static accessors for the raw field value, used by the builder.
        public static Object getResultField(ResponseChat chat) {
            return chat.result_;
        }

        public static void setResultField(ResponseChat chat, Object result_) {
            chat.result_ = result_;
        }

        public static Parser rawParser() {
            return PARSER;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }
    }
}
