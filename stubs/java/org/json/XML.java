// Stand-in for org.json.XML (json.org), which android's org.json lacks: converts an XML document into a JSONObject.
package org.json;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XML
{
	private static class Node
	{
		final String name;
		JSONObject obj;
		final StringBuilder text = new StringBuilder();

		Node(String name)
		{
			this.name = name;
		}

		JSONObject obj()
		{
			if (obj == null)
			{
				obj = new JSONObject();
			}
			return obj;
		}
	}

	// The root element becomes a key; repeated children become a JSONArray; a text-only element becomes its text.
	public static JSONObject toJSONObject(String xml) throws JSONException
	{
		final JSONObject result = new JSONObject();
		final Deque<Node> stack = new ArrayDeque<Node>();
		try
		{
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
			}
			reader.setContentHandler(new DefaultHandler()
			{
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
				{
					Node node = new Node(qName.length() > 0 ? qName : localName);
					try
					{
						for (int i = 0; i < attributes.getLength(); i++)
						{
							node.obj().put(attributes.getQName(i), attributes.getValue(i));
						}
					}
					catch (JSONException e)
					{
						throw new SAXException(e.getMessage());
					}
					stack.push(node);
				}

				@Override
				public void characters(char[] ch, int start, int length)
				{
					stack.peek().text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException
				{
					Node node = stack.pop();
					String text = node.text.toString().trim();
					try
					{
						// Text and attribute values stay strings in this stub, whereas json.org's
						// XML turns numeric and boolean text into numbers and booleans.
						Object value = text;
						if (node.obj != null)
						{
							if (text.length() > 0)
							{
								node.obj.accumulate("content", text);
							}
							value = node.obj;
						}
						(stack.isEmpty() ? result : stack.peek().obj()).accumulate(node.name, value);
					}
					catch (JSONException e)
					{
						throw new SAXException(e.getMessage());
					}
				}
			});
			reader.parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new JSONException(e.getMessage());
		}
		return result;
	}
}
