/*
 * Tests that nybling turns a Kinesis event record into JSON and into a buffer holding an 8-byte
 * length followed by the data bytes. The tests also check that its main reads an event from
 * standard input and prints one result per record. The helpers build a record with a fixed event
 * ID and partition key, build the expected buffers, and redirect the standard streams around main.
 */
package kixi;

import static org.junit.Assert.*;

import com.amazonaws.services.lambda.runtime.events.KinesisEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class nyblingTest {
	static KinesisEvent.KinesisEventRecord record(String data){
		KinesisEvent.Record kinesis = new KinesisEvent.Record();
		kinesis.setPartitionKey("pk");
		kinesis.setData(ByteBuffer.wrap(data.getBytes()));
		KinesisEvent.KinesisEventRecord record = new KinesisEvent.KinesisEventRecord();
		record.setEventID("shardId-0:1");
		record.setKinesis(kinesis);
		return record;
	}

	static ByteBuffer baldr(String data){
		// The length comes from data.length(), which counts chars, so it matches the byte count
		// only for one-byte text such as these ASCII strings. For "hi" the buffer is 10 bytes, and
		// flip limits it to those bytes for equals.
		return ByteBuffer.allocate(8 + data.length()).putLong(data.length()).put(data.getBytes()).flip();
	}

	@Test
	public void kinesisEventRecordToJson(){
		String json = new nybling().kinesisEventRecordToJson(record("hi"));
		assertTrue(json, json.contains("\"eventID\":\"shardId-0:1\""));
		assertTrue(json, json.contains("\"partitionKey\":\"pk\""));
		assertTrue(json, json.contains("\"data\":\"aGk=\""));
	}

	@Test
	public void kinesisEventRecordToBaldrByteBuffer(){
		assertEquals(baldr("hi"), new nybling().kinesisEventRecordToBaldrByteBuffer(record("hi")));
		assertEquals(baldr(""), new nybling().kinesisEventRecordToBaldrByteBuffer(record("")));
	}

	@Test
	public void bothMethodsLeaveTheRecordsDataUnread(){
		nybling n = new nybling();
		KinesisEvent.KinesisEventRecord record = record("hi");
		// Converting the same record again after the JSON call shows that neither call moves the
		// data buffer's position.
		assertEquals(baldr("hi"), n.kinesisEventRecordToBaldrByteBuffer(record));
		assertTrue(n.kinesisEventRecordToJson(record).contains("\"data\":\"aGk=\""));
		assertEquals(baldr("hi"), n.kinesisEventRecordToBaldrByteBuffer(record));
	}

	static byte[] run(String... args){
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setIn(nyblingTest.class.getResourceAsStream("/event.json"));
		System.setOut(new PrintStream(captured));
		try{
			nybling.main(args);
		}finally{
			System.setOut(out);
		}
		return captured.toByteArray();
	}

	@Test
	public void main(){
		String[] lines = new String(run()).split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].contains("\"data\":\"aGVsbG8=\""));
		assertTrue(lines[1].contains("\"data\":\"\""));
		// 21 is (8 + 5) for "hello" plus (8 + 0) for the empty record. The buffer is filled
		// exactly, so array() holds only the expected bytes, with no separator between records.
		ByteBuffer stream = ByteBuffer.allocate(21).put(baldr("hello")).put(baldr(""));
		assertArrayEquals(stream.array(), run("baldr"));
	}
}
