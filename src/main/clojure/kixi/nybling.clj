(ns kixi.nybling
  (:import (com.amazonaws.services.lambda.runtime.events KinesisEvent KinesisEvent$KinesisEventRecord)
           (com.amazonaws.services.lambda.runtime.serialization.events LambdaEventSerializers)
           (java.io ByteArrayOutputStream)
           (java.nio ByteBuffer)))

(defn- serializer [^Class class]
  (LambdaEventSerializers/serializerFor class (.getClassLoader class)))

(def ^:private record-serializer (serializer KinesisEvent$KinesisEventRecord))

(defn -kinesisEventRecordToJson [this record]
  (let [out (ByteArrayOutputStream.)]
    (.toJson record-serializer record out)
    (.toString out "UTF-8")))

(defn -kinesisEventRecordToBaldrByteBuffer [this ^KinesisEvent$KinesisEventRecord record]
  (let [data (.duplicate (.getData (.getKinesis record)))
        length (.remaining data)]
    (.flip (.put (.putLong (ByteBuffer/allocate (+ 8 length)) length) data))))

(defn -main [& args]
  (let [^KinesisEvent event (.fromJson (serializer KinesisEvent) System/in)
        out System/out]
    (doseq [record (.getRecords event)]
      (if (= "baldr" (first args))
        (let [^ByteBuffer buffer (-kinesisEventRecordToBaldrByteBuffer nil record)]
          (.write out (.array buffer) 0 (.limit buffer)))
        (.println out (-kinesisEventRecordToJson nil record))))
    (.flush out)))
