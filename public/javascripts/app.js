'use strict';

// Creates an element, sets its properties and appends its children (strings become text nodes).
function el(tag, props = {}, children = []) {
  const node = Object.assign(document.createElement(tag), props);
  node.append(...children);
  return node;
}

function select(options, selected) {
  const node = el('select', {}, options.map(([value, label]) => el('option', { value, textContent: label })));
  node.value = selected;
  return node;
}

function math(latex) {
  return el('span', { textContent: '\\(' + latex + '\\)' });
}

const program = el('textarea', { value: '(@x: Int_L. x + 1_L)_L 2_L', rows: 6 });
program.style.width = '100%';
const lang = select([['1', 'Gradual unions'], ['2', 'Gradual security']], '2');
const pc = select(['L', 'H', 'B', 'T', '?'].map((level) => [level, level]), 'L');
const mode = select([['0', 'explicit'], ['1', 'implicit']], '1');
const hideTypes = el('input', { type: 'checkbox' });
const hideEvidences = el('input', { type: 'checkbox' });
const output = el('div');

function request() {
  return {
    lang: Number(lang.value),
    program: program.value,
    substitutionMode: Number(mode.value),
    hideTypes: hideTypes.checked,
    hideEvidences: hideEvidences.checked,
    pc: pc.value,
    fromStep: 0,
  };
}

async function post(url, body) {
  const response = await fetch(url, {
    method: 'POST',
    headers: { 'Content-Type': 'application/json' },
    body: JSON.stringify(body),
  });
  const text = await response.text();
  if (!response.ok) {
    throw new Error('HTTP ' + response.status + ' ' + response.statusText + '\n' + text);
  }
  if (text.startsWith('Parse error:')) {
    throw new Error(text);
  }
  return JSON.parse(text);
}

function show(node) {
  output.append(node);
  if (window.MathJax && MathJax.Hub) {
    MathJax.Hub.Queue(['Typeset', MathJax.Hub, node]);
  }
}

function showError(message) {
  const node = el('pre', { textContent: message });
  node.style.color = 'red';
  output.append(node);
}

// A derivation tree node: its term, its judgments, then its premises as a nested list.
function treeItem(tree) {
  const item = el('li', {}, [math(tree.term)]);
  for (const { judgment } of tree.judgments) {
    item.append(el('div', {}, [math(judgment)]));
  }
  if (tree.subtrees.length > 0) {
    item.append(el('ul', {}, tree.subtrees.map(treeItem)));
  }
  return item;
}

function confRow(conf) {
  return el('div', { className: 'row' }, [
    el('div', { className: 'col-xs-6' }, [math(conf.tree.term)]),
    el('div', { className: 'col-xs-3' }, ['Env: ', math(conf.env)]),
    el('div', { className: 'col-xs-3' }, ['Store: ', math(conf.store)]),
  ]);
}

async function intrinsify() {
  const data = await post('/intrinsify', request());
  if (data.status !== 'OK') {
    showError(data.error);
    return;
  }
  show(el('div', {}, [
    el('h3', { textContent: 'Intrinsic term' }),
    el('div', {}, [math(data.intrinsicTerm)]),
    el('h3', { textContent: 'Derivation tree' }),
    el('ul', {}, [treeItem(data.tree)]),
  ]));
}

async function reduce(body) {
  const data = await post('/reduce', body);
  if (data.status !== 'OK') {
    showError(data.error);
    return;
  }
  show(el('div', {}, data.confs.map(confRow)));
  if (data.error) {
    showError(data.error);
  }
  if (!data.finished) {
    const next = el('button', { type: 'button', textContent: 'Next steps' });
    next.onclick = () => {
      next.remove();
      run(() => reduce(Object.assign({}, body, { fromStep: data.step })));
    };
    output.append(next);
  }
}

async function run(action) {
  try {
    await action();
  } catch (error) {
    showError(error.message);
  }
}

function start(action) {
  output.textContent = '';
  run(action);
}

const intrinsifyButton = el('button', { type: 'button', textContent: 'Intrinsify' });
intrinsifyButton.onclick = () => start(intrinsify);
const reduceButton = el('button', { type: 'button', textContent: 'Reduce' });
reduceButton.onclick = () => start(() => reduce(request()));

document.getElementById('app').append(el('div', { className: 'container-fluid' }, [
  el('div', { className: 'row' }, [el('div', { className: 'col-xs-12' }, [program])]),
  el('div', { className: 'row' }, [
    el('label', { className: 'col-xs' }, ['Language ', lang]),
    el('label', { className: 'col-xs' }, ['pc ', pc]),
    el('label', { className: 'col-xs' }, ['Substitution ', mode]),
    el('label', { className: 'col-xs' }, [hideTypes, ' hide types']),
    el('label', { className: 'col-xs' }, [hideEvidences, ' hide evidences']),
    el('div', { className: 'col-xs' }, [intrinsifyButton, ' ', reduceButton]),
  ]),
  output,
]));
